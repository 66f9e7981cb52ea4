/*
 * Confirmation handler for cancelling a pending peer connection: accepting cancels the request,
 * disconnects from the device and stores empty strings as the saved MAC address and PIN digits,
 * while the negative and neutral buttons do nothing.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.app.DialogFragment;

import com.solnonia.vtlib.dialogs.ButtonResultListener;
import com.solnonia.vtlib.preferences.AppPreferences;

class ConfirmCancelConnectListener implements ButtonResultListener {

    final WifiDirectFragment fragment;

    ConfirmCancelConnectListener(WifiDirectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositiveClicked(DialogFragment dialog) {
        fragment.wifiDirectManager.cancelConnection();
        fragment.wifiDirectManager.disconnectFromDevice();
        // Both manager calls run before the saved target and PIN are overwritten, and both writes
        // use the fragment's activity as the context.
        AppPreferences.setWifiDirectMacAddress(fragment.getActivity(), "");
        AppPreferences.setWifiDirectPinDigits(fragment.getActivity(), "");
    }

    @Override
    public void onNegativeClicked(DialogFragment dialog) {

    }

    @Override
    public void onNeutralClicked(DialogFragment dialog) {

    }

}
