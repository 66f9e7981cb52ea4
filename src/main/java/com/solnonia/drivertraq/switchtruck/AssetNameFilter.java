/*
 * Filter for AssetArrayAdapter that keeps assets whose name starts with the typed text, ignoring
 * case, and then replaces the adapter's items with the matches.
 */
package com.solnonia.drivertraq.switchtruck;

import android.widget.Filter;

import com.solnonia.hoslib.model.IAsset;

import java.util.ArrayList;

class AssetNameFilter extends Filter {

    final AssetArrayAdapter adapter;

    AssetNameFilter(AssetArrayAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // Gives the asset's name as the text for a chosen result.
        return getAssetName(resultValue);
    }

    public String getAssetName(Object resultValue) {
        IAsset asset = (IAsset) resultValue;
        return asset.getName();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults;
        // A null constraint returns results with null values, which publishResults skips, leaving
        // the list as it was.
        if (constraint != null) {
            adapter.filteredAssets.clear();

            for (IAsset asset : adapter.allAssets) {
                String assetName = asset.getName().toLowerCase();
                // For example, "tr" matches "Trailer 7" but not "Big Trailer".
                if (assetName.startsWith(constraint.toString().toLowerCase())) {
                    adapter.filteredAssets.add(asset);
                }
            }

            filterResults = new FilterResults();
            // The adapter's own filteredAssets list, an ArrayList, is handed over, which is why
            // the cast in publishResults holds.
            filterResults.values = adapter.filteredAssets;
            filterResults.count = adapter.filteredAssets.size();

        } else {
            filterResults = new FilterResults();
        }

        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if ((results != null) && (results.values != null)) {
            ArrayList<IAsset> filteredList = (ArrayList<IAsset>) results.values;

            adapter.clear();
            adapter.addAll(filteredList);
            adapter.notifyDataSetChanged();
        }
    }
}
