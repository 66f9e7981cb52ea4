/*
 * Runs on the UI thread for each advertisement a scan reports. It checks the record against the
 * fragment's service UUID filter. When the record passes and the address is new, it appends a row
 * to the fragment's static result list and refreshes the adapter.
 */
package com.solnonia.vtlib.preferences;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.UUID;

class AddScannedDeviceRunnable implements Runnable {
    final ScanResultCallback callback;
    final byte[] scanRecord;
    final BluetoothDevice device;

    AddScannedDeviceRunnable(ScanResultCallback callback, byte[] scanRecord, BluetoothDevice device) {
        this.callback = callback;
        this.scanRecord = scanRecord;
        this.device = device;
    }

    @Override
    public void run() {
        boolean isValid = true;

        UUID[] scanUuids = callback.fragment.getScanServiceUuids();
        // An empty filter leaves isValid true, so every device is accepted; otherwise any one
        // filter UUID found in the record is enough.
        if (scanUuids.length != 0) {
            isValid = false;

            // Check the advertisement for the service uuids.
            List<UUID> parsedUuids = callback.fragment.parseServiceUuids(scanRecord);
            for (UUID uuid : scanUuids) {
                if (parsedUuids.contains(uuid)) {
                    isValid = true;
                    break;
                }
            }
        }

        if (isValid) {
            if (!DeviceScanDialogFragment.scannedAddresses.contains(device.getAddress())) {
                ScanResultItem item = new ScanResultItem(callback.fragment, device.getName(), device.getAddress());

                // Adding the address and the item together keeps the static set and list in step,
                // so a device reported again later in the scan is skipped above.
                DeviceScanDialogFragment.scannedAddresses.add(device.getAddress());
                DeviceScanDialogFragment.scannedDevices.add(item);
                callback.fragment.deviceAdapter.notifyDataSetChanged();
            }
        }
    }
}
