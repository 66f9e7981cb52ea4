/*
 * Array adapter that draws the fragment's peer list, reusing recycled rows through a view holder
 * kept in each row's tag and filling in the name, address and status text of the device at each
 * position.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solnonia.vtlib.LayoutIds;

import java.util.List;

/**
 * Adapter holds the list of discovered peers.
 * <br/>Each {@code WifiP2pDevice} is shown as a row with its name,
 * address and status.
 */
class DeviceListAdapter extends ArrayAdapter<WifiP2pDevice> {

    final WifiDirectFragment fragment;

    /**
     * WifiDirectFragment passes its own devices list here, so changes it makes to that list show
     * up after notifyDataSetChanged.
     */
    public DeviceListAdapter(WifiDirectFragment fragment, Context context, List objects) {
        super(context, LayoutIds.list_row_wifi_direct, objects);
        this.fragment = fragment;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a newly inflated row gets a holder; a recycled convertView already carries one in
        // its tag, so the lookups by id run once per row, not on every bind.
        if (view == null) {
            LayoutInflater av = (LayoutInflater) fragment.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = av.inflate(LayoutIds.list_row_wifi_direct, parent, false);
            DeviceViewHolder vh = new DeviceViewHolder(this, view);
            view.setTag(vh);
        }
        DeviceViewHolder vh = (DeviceViewHolder) view.getTag();
        WifiP2pDevice device = getItem(pos);
        vh.deviceNameView.setText(device.deviceName);
        vh.macAddressView.setText(device.deviceAddress);
        vh.statusView.setText(WifiDirectManager.statusToString(device));
        return view;
    }

}
