/*
 * Watches the location text box and, once the text differs from the loaded location, replaces both
 * coordinates with a marker value and redraws them through the dialog's formatter. The first
 * change that still equals the stored location only sets the dialog's locationChecked flag.
 */
package com.solnonia.drivertraq.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

class LocationTextWatcher implements TextWatcher {

    final EditEventDialog dialog;

    LocationTextWatcher(EditEventDialog fragEditEventDialog) {
        this.dialog = fragEditEventDialog;
    }

    @Override
    final public void afterTextChanged(Editable s) {
    }

    @Override
    final public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    final public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the first change that equals the loaded location is let through without touching
        // the coordinates.
        boolean changed = !this.dialog.locationChecked && this.dialog.location.equals(s.toString());
        if (changed) {
            this.dialog.locationChecked = true;
        } else {
            // A manually edited location no longer matches the stored coordinates
            if (this.dialog.latitude != 1002.0D & this.dialog.longitude != 1002.0D) {
                // The reset is skipped when either coordinate already holds the other marker
                // value.
                this.dialog.latitude = this.dialog.longitude = 1001.0D;
                this.dialog.latitudeTextView.setText(this.dialog.coordinateFormatter.formatSpecialValue(this.dialog.latitude, this.dialog.personalConveyance));
                this.dialog.longitudeTextView.setText(this.dialog.coordinateFormatter.formatSpecialValue(this.dialog.longitude, this.dialog.personalConveyance));
            }

            // Set in both branches, so later changes always take the reset path.
            this.dialog.locationChecked = true;
        }
    }
}
