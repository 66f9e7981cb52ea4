/*
 * Result of a connect request. Success only means the framework accepted the request; CONNECTED is
 * set by WifiP2pReceiver when the connection broadcast arrives.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class ConnectListener implements WifiP2pManager.ActionListener {

	final WifiDirectManager manager;
	final WifiP2pDevice device;

	ConnectListener(WifiDirectManager manager, WifiP2pDevice device) {
		this.manager = manager;
		this.device = device;
	}

	@Override
	public void onSuccess() {
		Log.i(WifiDirectManager.TAG, "initiate connectToDevice.onSuccess");
		Log.i(WifiDirectManager.TAG, "device: " + device);
	}

	@Override
	public void onFailure(int reason) {
		Log.i(WifiDirectManager.TAG, "initiate connectToDevice.onFailure");

		// Back to DISCONNECTED, so connectToSavedDevice will try again when the next peer list
		// arrives from discovery.
		manager.state = ConnectionState.DISCONNECTED;

		// Call for discover peers again.
		manager.discoverPeers();
	}
}
