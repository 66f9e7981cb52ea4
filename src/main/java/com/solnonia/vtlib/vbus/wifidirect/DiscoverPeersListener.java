/*
 * Result of a discovery request: success cancels any pending retry, and failure schedules one 5000
 * ms later through the manager's single discoverRunnable.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class DiscoverPeersListener implements WifiP2pManager.ActionListener {

	final WifiDirectManager manager;

	DiscoverPeersListener(WifiDirectManager manager) {
		this.manager = manager;
	}

	@Override public void onSuccess() {
		Log.i(WifiDirectManager.TAG, "discoverPeers.onSuccess");
		manager.handler.removeCallbacks(manager.discoverRunnable);
	}

	@Override public void onFailure(int reasonCode) {
		String str = "";
		// The name is only for the log; other codes leave str empty.
		switch (reasonCode) {
		case WifiP2pManager.ERROR:
			str = "ERROR";
			break;
		case WifiP2pManager.P2P_UNSUPPORTED:
			str = "P2P_UNSUPPORTED";
			break;
		case WifiP2pManager.BUSY:
			str = "BUSY";
			break;
		}
		Log.i(WifiDirectManager.TAG, "discoverPeers.onFailure reasonCode: " + reasonCode + " " + str);
		// P2P_UNSUPPORTED would fail every time, and no retry is made while connecting or
		// connected. For example, BUSY while DISCONNECTED posts a retry in 5 s.
		if (reasonCode != WifiP2pManager.P2P_UNSUPPORTED && manager.state == ConnectionState.DISCONNECTED) {
			manager.handler.postDelayed(manager.discoverRunnable, 5000L);
		}
	}
}
