/*
 * Spinner selection listener that calls the HOS preference fragment's updateCargoForCycle on each
 * selection, whatever the position.
 */
package com.solnonia.vtlib.preferences;

import android.view.View;
import android.widget.AdapterView;

class OnSelectRefreshListener implements AdapterView.OnItemSelectedListener {
    final HosPreferenceFragment fragment;

    OnSelectRefreshListener(HosPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        fragment.updateCargoForCycle();
    }

    /**
     * Clearing the selection changes nothing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
