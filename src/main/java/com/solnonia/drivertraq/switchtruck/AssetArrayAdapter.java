/*
 * List adapter over IAsset items that shows each asset's name in both the closed view and the
 * drop-down, and filters by name through an AssetNameFilter. The filter matches against allAssets,
 * collects its hits in filteredAssets, and then replaces the adapter's contents with them.
 */
package com.solnonia.drivertraq.switchtruck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.solnonia.hoslib.model.IAsset;
import com.solnonia.hvat.adapter.FilterableListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AssetArrayAdapter extends FilterableListAdapter<IAsset> {

    Filter filter2;
    List<IAsset> filteredAssets;
    List<IAsset> allAssets;
    private int layoutResId;
    List<IAsset> assets;

    public AssetArrayAdapter(Context context, int layoutResId, List<IAsset> assets) {
        super(context, layoutResId, assets);
        filter2 = new AssetNameFilter(this);
        this.layoutResId = layoutResId;
        this.assets = assets;
        // Snapshot of the starting list; filtering iterates this copy, so narrowing the shown
        // items does not shrink what a later search can find.
        allAssets = new ArrayList<>(this.assets);
        filteredAssets = new ArrayList<>();
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        TextView assetName = (TextView) view.findViewById(android.R.id.text1);
        IAsset asset = getItem(position);
        assetName.setText(asset.getName());
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated layout must contain a view with android.R.id.text1, which receives the
            // asset name.
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
        IAsset asset = getItem(position);
        TextView assetName = (TextView) convertView.findViewById(android.R.id.text1);
        assetName.setText(asset.getName());
        return convertView;
    }

    /**
     * Refreshes the snapshot from the list passed to the constructor, so later filtering sees that
     * list's current contents.
     */
    public void resetAllAssets() {
        allAssets = new ArrayList<>(this.assets);
    }

    @Override
    public Filter getFilter() {
        return filter2;
    }
}
