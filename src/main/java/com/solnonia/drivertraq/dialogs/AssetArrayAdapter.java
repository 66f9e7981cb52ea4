/*
 * Adapts an Asset array for a spinner. Each row and each dropdown row is a new 20sp TextView
 * showing the asset name, and the row id is the asset's own id.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnonia.vtlib.model.impl.Asset;

class AssetArrayAdapter extends ArrayAdapter<Asset> {
    public AssetArrayAdapter(Context context, int resource, Asset[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Asset asset = getItem(position);
        // convertView is ignored, so a new TextView is built on every call.
        TextView v = new TextView(getContext());
        v.setText(asset.getName());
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
        // Returning the asset id makes Spinner.getSelectedItemId() yield that id directly, which
        // AssociateAssetDialog passes to AssetProvider.findById.
        return getItem(position).getId();
    }
}
