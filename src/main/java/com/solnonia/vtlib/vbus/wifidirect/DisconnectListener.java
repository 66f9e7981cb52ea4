/*
 * Result of removing the p2p group: success marks the manager disconnected and notifies listeners,
 * while failure only logs and leaves the state unchanged.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class DisconnectListener implements WifiP2pManager.ActionListener {

	final WifiDirectManager manager;

	DisconnectListener(WifiDirectManager manager) {
		this.manager = manager;
	}

	@Override public void onFailure(int reasonCode) {
		Log.i(WifiDirectManager.TAG, "disconnectFromDevice.onFailure  reasonCode:" + reasonCode);
	}

	@Override public void onSuccess() {
		Log.i(WifiDirectManager.TAG, "disconnectFromDevice.onSuccess");
		manager.state = ConnectionState.DISCONNECTED;
		// Unlike the receiver's disconnect path, this does not restart discovery.
		manager.notifyDisconnected();
	}
}
