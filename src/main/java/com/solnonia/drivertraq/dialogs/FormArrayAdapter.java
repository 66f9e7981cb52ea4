/*
 * Adapts a Form array for a spinner. Each row and each dropdown row is a new 20sp TextView showing
 * the form name, and the row id is the form's own id.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnonia.vtlib.form.model.Form;

class FormArrayAdapter extends ArrayAdapter<Form> {
    public FormArrayAdapter(Context context, int resource, Form[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Form form = getItem(position);
        TextView v = new TextView(getContext());
        v.setText(form.getName());
        v.setTextSize(20.0F);
        v.setPadding(10, 10, 10, 10);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Same view will also be used in dropdown
        return getView(position, convertView, parent);
    }

    @Override
    public long getItemId(int position) {
        // Returning the form id makes the category spinner's getSelectedItemId() the form id that
        // AssociateAssetDialog adds to the asset.
        return getItem(position).getId();
    }
}
