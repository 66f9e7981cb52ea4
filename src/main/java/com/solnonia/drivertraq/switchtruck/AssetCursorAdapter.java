/*
 * Cursor adapter that turns each row of the asset cursor into an Asset and fills an equipment row
 * with its name, plate, VIN and type label. Edit and delete buttons get per-row click listeners
 * that forward to the AssetActionListener set through setListener. Rows alternate even and odd
 * backgrounds by cursor position.
 */
package com.solnonia.drivertraq.switchtruck;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.provider.dao.AssetProvider;

public class AssetCursorAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    /**
     * Read at click time by the row listeners, so it must be set before any button is tapped.
     */
    AssetActionListener listener;
    private boolean enabled;

    public AssetCursorAdapter(Context context, Cursor cursor, boolean enabled) {
        // Flags of zero mean no automatic requery or content observer; new data arrives only
        // through changeCursor.
        super(context, cursor, 0);
        inflater = LayoutInflater.from(context);
        this.enabled = enabled;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(LayoutIds.equipment_list_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Asset asset = new AssetProvider(context).toAsset(cursor);
        AssetViewHolder assetViewHolder;
        if (view.getTag() == null) {
            assetViewHolder = new AssetViewHolder(this, view);
        } else {
            assetViewHolder = (AssetViewHolder) view.getTag();
        }

        assetViewHolder.nameView.setText(asset.getName());
        assetViewHolder.licensePlateView.setText(asset.getLicensePlate());
        assetViewHolder.vinView.setText(asset.getVin());
        assetViewHolder.typeView.setText(asset.getAssetType().getLabel());

        if (!enabled) { // fade icons if disabled
            assetViewHolder.deleteButton.setAlpha(0.6f);
            assetViewHolder.editButton.setAlpha(0.6f);
        }

        // Each bind makes new listeners holding this row's Asset, so a recycled view never acts on
        // the asset it showed before.
        assetViewHolder.editButton.setOnClickListener(new EditClickListener(this, asset));

        assetViewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, asset));

        // Position 0 gets the even background, position 1 the odd one, and so on.
        if (cursor.getPosition() % 2 == 0) {
            view.setBackgroundResource(DrawableIds.list_view_even_row);
        } else {
            view.setBackgroundResource(DrawableIds.list_view_odd_row);
        }
    }

    public void setListener(AssetActionListener listener) {
        this.listener = listener;
    }
}
