/*
 * Confirmation handler for connecting to one chosen peer: the positive and neutral buttons both
 * hand the stored device to WifiDirectFragment.connectDevice, which picks PIN or push-button
 * setup, and the negative button does nothing.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.app.DialogFragment;
import android.net.wifi.p2p.WifiP2pDevice;

import com.solnonia.vtlib.dialogs.ButtonResultListener;

class ConfirmConnectListener implements ButtonResultListener {

    final WifiDirectFragment fragment;
    final WifiP2pDevice device;

    ConfirmConnectListener(WifiDirectFragment fragment, WifiP2pDevice device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public void onPositiveClicked(DialogFragment dialog) {
        fragment.connectDevice(device);
    }

    @Override
    public void onNegativeClicked(DialogFragment dialog) {

    }

    @Override
    public void onNeutralClicked(DialogFragment dialog) {
        fragment.connectDevice(device);
    }
}
