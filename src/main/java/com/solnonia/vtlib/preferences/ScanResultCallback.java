/*
 * LE scan callback that hands each result to the UI thread as an AddScannedDeviceRunnable, because
 * that runnable changes the list behind the dialog's adapter.
 */
package com.solnonia.vtlib.preferences;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class ScanResultCallback implements BluetoothAdapter.LeScanCallback {

    final DeviceScanDialogFragment fragment;

    ScanResultCallback(DeviceScanDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        fragment.getActivity().runOnUiThread(new AddScannedDeviceRunnable(this, scanRecord, device));
    }
}
