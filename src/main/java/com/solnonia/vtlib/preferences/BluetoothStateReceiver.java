package com.solnonia.vtlib.preferences;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the Bluetooth adapter while the scan dialog is open. Turning Bluetooth on (also after the
 * enable request was refused) starts a scan and so makes scanning available again; turning it off
 * stops a running scan and leaves the Scan button disabled until it comes back on.
 */
class BluetoothStateReceiver extends BroadcastReceiver {
    final DeviceScanDialogFragment fragment;

    BluetoothStateReceiver(DeviceScanDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dialog's views exist only between onStart and onStop, and onResume/onPause start
        // and stop the scan themselves, so changes are acted on only while the dialog is resumed.
        if (!fragment.isResumed() || fragment.scanButton == null) {
            return;
        }

        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

        if (state == BluetoothAdapter.STATE_ON) {
            fragment.setScanning(true);
        } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
            // Stopped while the adapter can still take the call.
            fragment.setScanning(false);
            fragment.scanButton.setEnabled(false);
        }
    }
}
