/*
 * Opens the system Bluetooth settings screen when the view is clicked, starting the activity from
 * the preference's context.
 */
package com.solnonia.vtlib.preferences;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class BluetoothSettingsClickListener implements View.OnClickListener {

    final BluetoothDevicePreference preference;

    BluetoothSettingsClickListener(BluetoothDevicePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        preference.getContext().startActivity(i);
    }
}
