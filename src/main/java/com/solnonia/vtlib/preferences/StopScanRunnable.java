/*
 * Posted by setScanning to end a scan after its fixed duration: it stops the LE scan and enables
 * the scan button again.
 */
package com.solnonia.vtlib.preferences;

class StopScanRunnable implements Runnable {
    final DeviceScanDialogFragment fragment;

    StopScanRunnable(DeviceScanDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.bluetoothAdapter.stopLeScan(fragment.scanCallback);
        fragment.hideScanning();
    }
}
