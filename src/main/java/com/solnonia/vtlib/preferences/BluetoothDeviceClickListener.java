/*
 * Handles a tap on a dialog item: the tapped position goes to the preference's setValueIndex, and
 * then that preference's dialog is dismissed.
 */
package com.solnonia.vtlib.preferences;

import android.content.DialogInterface;

class BluetoothDeviceClickListener implements DialogInterface.OnClickListener {

    final BluetoothDevicePreference preference;

    BluetoothDeviceClickListener(BluetoothDevicePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        preference.setValueIndex(which);
        preference.getDialog().dismiss();

    }
}
