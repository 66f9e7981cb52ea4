/*
 * Receives the PIN typed for one peer, saves the digits in app preferences, then asks the
 * fragment's WifiDirectManager to connect to that device with the same PIN.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;

import com.solnonia.vtlib.preferences.AppPreferences;

class PinEntryListener implements PinListener {

    final WifiDirectFragment fragment;
    final WifiP2pDevice device;

    PinEntryListener(WifiDirectFragment fragment, WifiP2pDevice device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public void onPinEntered(String pin) {
        AppPreferences.setWifiDirectPinDigits(fragment.getActivity(), pin);
        fragment.wifiDirectManager.connectToDevice(device, pin);
    }
}
