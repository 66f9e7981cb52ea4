/*
 * Snackbar action for a missing pre-trip inspection: it clicks the owner's vehicle inspection
 * button, so the same certification check applies.
 */
package com.solnonia.drivertraq.hos_tile;

import android.view.View;

class PreTripInspectionClickListener implements View.OnClickListener {

    final DriverHosTileFragment owner;

    PreTripInspectionClickListener(DriverHosTileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.vehicleInspectionButton.performClick();
    }
}
