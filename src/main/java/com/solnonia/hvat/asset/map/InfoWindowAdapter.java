/*
 * Builds the contents of a marker's info window, keeping the map's default window frame and
 * filling it from the marker's title and snippet.
 */
package com.solnonia.hvat.asset.map;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;

class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    final AssetMapFragment fragment;

    InfoWindowAdapter(AssetMapFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning null makes the map use its default frame and ask getInfoContents for what goes
     * inside it.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * Inflates a new tooltip view on every call, showing the marker's title as the name and
     * snippet as the info.
     */
    @Override public View getInfoContents(Marker marker) {
        // The fragment must be attached to an activity here, because the inflater comes from
        // getActivity().
        final View v = fragment.getActivity().getLayoutInflater().inflate(LayoutIds.asset_map_tooltips, null);
        final TextView vInfo = (TextView)v.findViewById(ViewIds.asset_info);
        final TextView vName = (TextView)v.findViewById(ViewIds.asset_user);

        vName.setText(marker.getTitle());
        vInfo.setText(marker.getSnippet());
        return v;
    }
}
