/*
 * Copies the chosen spinner item into SwitchTruckDialog's vehicle or trailer field, which
 * saveChanges later reads.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.vtlib.model.impl.Asset;

/**
 * A single instance serves both spinners and tells them apart by the view id of the parent.
 */
class AssetSelectedListener implements AdapterView.OnItemSelectedListener {

    final SwitchTruckDialog dialog;

    AssetSelectedListener(SwitchTruckDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (parent.getId() == dialog.vehicleSpinner.getId()) {
            dialog.vehicle = (Asset) parent.getItemAtPosition(position);
        } else if (parent.getId() == dialog.trailerSpinner.getId()) {
            dialog.trailer = (Asset) parent.getItemAtPosition(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
