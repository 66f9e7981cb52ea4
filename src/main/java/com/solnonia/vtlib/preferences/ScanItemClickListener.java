/*
 * List click handler that stops the scan, saves the clicked device's address as the Geometris MAC
 * preference and closes the dialog.
 */
package com.solnonia.vtlib.preferences;

import android.view.View;
import android.widget.AdapterView;

class ScanItemClickListener implements AdapterView.OnItemClickListener {
    final DeviceScanDialogFragment fragment;

    ScanItemClickListener(DeviceScanDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Stopping first cancels the pending stop callback before the dialog goes away.
        fragment.setScanning(false);

        ScanResultItem item = (ScanResultItem) fragment.deviceAdapter.getItem(position);
        AppPreferences.setGeometrisMacAddress(fragment.getAppContext(), item.address);

        fragment.getDialog().dismiss();
    }
}
