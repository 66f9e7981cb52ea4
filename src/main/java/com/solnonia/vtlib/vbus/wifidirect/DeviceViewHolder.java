/*
 * Holds the three text views of one peer row, looked up once when the row is inflated so
 * DeviceListAdapter.getView can fill them on every bind without searching the view tree.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.view.View;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class DeviceViewHolder {
    final DeviceListAdapter adapter;

    TextView deviceNameView;
    TextView macAddressView;
    TextView statusView;

    public DeviceViewHolder(DeviceListAdapter adapter, View view) {
        this.adapter = adapter;
        deviceNameView = (TextView) view.findViewById(ViewIds.wifi_direct_device_name);
        macAddressView = (TextView) view.findViewById(ViewIds.wifi_direct_mac_address);
        statusView = (TextView) view.findViewById(ViewIds.wifi_direct_device_status);
    }

}
