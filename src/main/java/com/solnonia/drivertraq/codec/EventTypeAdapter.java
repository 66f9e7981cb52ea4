/*
 * Adapter for lists of EventType that shows each item by its label, both in the closed view and in
 * the drop-down list.
 */
package com.solnonia.drivertraq.codec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnonia.hoslib.model.impl.EventType;

import java.util.List;

public class EventTypeAdapter extends ArrayAdapter<EventType> {
    private int layoutResId;
    private int textViewId;

    public EventTypeAdapter(Context context, int layoutResId, int textViewId, List<EventType> eventTypes) {
        super(context, layoutResId, textViewId, eventTypes);
        this.layoutResId = layoutResId;
        this.textViewId = textViewId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses the row, and only its text is overwritten with the
        // label.
        View v = super.getDropDownView(position, convertView, parent);
        ((TextView) v.findViewById(textViewId)).setText(getItem(position).getLabel());
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A given row is reused, and the layout is inflated only when convertView is null.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(textViewId);
        tv.setText(getItem(position).getLabel());

        return convertView;
    }
}
