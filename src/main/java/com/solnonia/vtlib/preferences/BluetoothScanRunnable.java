/*
 * If the device has Bluetooth and the default adapter is enabled, this runnable refreshes the
 * preference's device list. It then posts the preference's refreshRunnable on the shared static
 * handler after discoveryTimeout.
 */
package com.solnonia.vtlib.preferences;

import android.bluetooth.BluetoothAdapter;

import com.solnonia.vtlib.util.DeviceFeatures;

class BluetoothScanRunnable implements Runnable {

    final BluetoothDevicePreference preference;

    BluetoothScanRunnable(BluetoothDevicePreference preference) {
        this.preference = preference;
    }

    @Override
    public void run() {
        if (DeviceFeatures.hasBluetooth(preference.getContext())) {

            // When Bluetooth is off, no refresh runs and nothing is posted.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled() ) {
                preference.refreshDeviceList(true);
                BluetoothDevicePreference.handler.postDelayed(preference.refreshRunnable, BluetoothDevicePreference.discoveryTimeout.getMillis());
            }

        }

    }
}
