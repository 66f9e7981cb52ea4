/*
 * Binds asset-event cursor rows to alert list rows. Each row view gets an AlertViewHolder on first
 * bind, and bindView converts the cursor row into an AssetEvent through the fragment's
 * dataProvider. The event is stored in the holder and its fields are written to the row's text
 * views.
 */
package com.solnonia.hvat.alerts;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.model.impl.AssetEvent;

class AlertCursorAdapter extends CursorAdapter {
	
	final AlertFragment fragment;
    private LayoutInflater inflater;
    /**
     * Indexed by cursor position parity: row 0 gets the even drawable, row 1 the odd, row 2 the
     * even again.
     */
    private int[] rowBackgrounds = new int[] { DrawableIds.list_view_even_row, DrawableIds.list_view_odd_row };

    public AlertCursorAdapter(AlertFragment fragment, Context context, Cursor c) {
        super(context, c, 0);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    	AlertViewHolder viewHolder;
    	
    	// Recycled views already carry their holder, so the id lookups run only once per view.
    	if (view.getTag() == null) {
    		viewHolder = new AlertViewHolder(this, view);
    		view.setTag(viewHolder);
    	} else {
    		viewHolder = (AlertViewHolder) view.getTag();   		
    	}
    	
    	AssetEvent event = fragment.dataProvider.toAssetEvent(cursor);
    	
    	// The event is kept on the holder so a row click can read the event's location.
    	viewHolder.setEvent(event);
    	
    	view.setBackgroundResource(rowBackgrounds[cursor.getPosition() % 2]);
    	    			
		viewHolder.assetNameView.setText(event.getAssetName());
		viewHolder.dateView.setText(TimeUtil.formatSlashDateTime(event.getDate()));
		viewHolder.zoneNameView.setText(event.getZoneName());
		viewHolder.zoneDirectionView.setText(event.getZoneDir());	
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(LayoutIds.alert_list_row, parent, false);
        return view;
    }
}
