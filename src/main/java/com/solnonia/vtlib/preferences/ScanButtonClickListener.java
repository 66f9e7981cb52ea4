/*
 * Neutral-button handler that starts a fresh scan when Bluetooth is on; with Bluetooth off the
 * click does nothing.
 */
package com.solnonia.vtlib.preferences;

import android.view.View;

class ScanButtonClickListener implements View.OnClickListener {
    final DeviceScanDialogFragment fragment;

    ScanButtonClickListener(DeviceScanDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.bluetoothAdapter.isEnabled()) {
            fragment.setScanning(true);
        }
    }
}
