/*
 * Receives data-transfer results broadcast locally and passes them to DataTransferMonitor. It
 * reads the vehicle asset fresh at each broadcast and acts only while the monitor's preconditions
 * hold.
 */
package com.solnonia.vtlib.malfunction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.preferences.AppPreferences;

class TransferResponseReceiver extends BroadcastReceiver {
    final DataTransferMonitor monitor;

    TransferResponseReceiver(DataTransferMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Long assetId = AppPreferences.getVehicleAssetId(monitor.getContext());
        // While the driver is exempt or driving, or a MalTransfer is open, the result is dropped,
        // not queued.
        if (monitor.isTransferCheckNeeded(assetId)) {
            monitor.handleTransferResult(assetId, intent);
        }
    }
}
