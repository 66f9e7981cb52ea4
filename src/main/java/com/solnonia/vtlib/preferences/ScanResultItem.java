/*
 * Plain holder for one found device's name and address, as drawn by the scan result rows, plus its
 * dialog.
 */
package com.solnonia.vtlib.preferences;

class ScanResultItem {

    final DeviceScanDialogFragment dialog;

    public String name;

    public String address;

    public ScanResultItem(DeviceScanDialogFragment dialog, String name, String address) {
        this.dialog = dialog;
        this.name = name;
        this.address = address;
    }
}
