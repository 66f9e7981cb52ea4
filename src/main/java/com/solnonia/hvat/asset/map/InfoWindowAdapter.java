package com.solnonia.hvat.asset.map;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.d;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;

class InfoWindowAdapter implements e {
    final AssetMapFragment fragment;

    InfoWindowAdapter(AssetMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View a(d marker) {
        return null;
    }

    /**
     * Inflates a new tooltip view on every call, showing the marker's c() value as the name and
     * d() as the info.
     */
    @Override public View b(d marker) {
        final View v = fragment.getActivity().getLayoutInflater().inflate(LayoutIds.asset_map_tooltips, null);
        final TextView vInfo = (TextView)v.findViewById(ViewIds.asset_info);
        final TextView vName = (TextView)v.findViewById(ViewIds.asset_user);

        vName.setText(marker.c());
        vInfo.setText(marker.d());
        return v;
    }
}
