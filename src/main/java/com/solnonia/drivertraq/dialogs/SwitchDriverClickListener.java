/*
 * Opens a driver picker dialog through the time remaining dialog's fragment manager when its
 * co-driver button is tapped.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

class SwitchDriverClickListener implements View.OnClickListener {

    final TimeRemainingDialog dialog;

    SwitchDriverClickListener(TimeRemainingDialog reference) {
        dialog = reference;
    }

    @Override
    public void onClick(View v) {
        DriverPickerDialog.newInstance(true).show(dialog.getFragmentManager(), "SwitchDriver");
    }

}
