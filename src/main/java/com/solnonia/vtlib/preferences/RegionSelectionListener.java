/*
 * Spinner listener that maps the selected position to a Region and applies it to the HOS
 * preference fragment.
 */
package com.solnonia.vtlib.preferences;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.hoslib.model.impl.Region;

class RegionSelectionListener implements AdapterView.OnItemSelectedListener {
    final HosPreferenceFragment fragment;

    RegionSelectionListener(HosPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The position is used as the enum ordinal, so the spinner entries must follow Region's
        // declaration order.
        Region selRegion = Region.values()[pos];
        fragment.applyRegion(selRegion);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
