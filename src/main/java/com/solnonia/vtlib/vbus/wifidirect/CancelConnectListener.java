/*
 * Result of WifiDirectManager.cancelConnection: only success returns the state to DISCONNECTED,
 * while failure just logs and leaves PENDING_CONNECT in place.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class CancelConnectListener implements WifiP2pManager.ActionListener {

	final WifiDirectManager manager;

	CancelConnectListener(WifiDirectManager manager) {
		this.manager = manager;
	}

	@Override public void onFailure(int reasonCode) {
		Log.i(WifiDirectManager.TAG, "cancelConnectionRequest.onFailure  reasonCode:" + reasonCode);
	}

	@Override public void onSuccess() {
		Log.i(WifiDirectManager.TAG, "cancelConnectionRequest.onSuccess");
		// Listeners are not notified here, unlike in DisconnectListener.
		manager.state = ConnectionState.DISCONNECTED;
	}
}
