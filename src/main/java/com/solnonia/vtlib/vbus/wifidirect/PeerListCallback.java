/*
 * Receives the peer list requested by WifiP2pReceiver. It first tries to connect to the saved
 * device, then hands listeners a new ArrayList of the peers.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import java.util.ArrayList;

class PeerListCallback implements WifiP2pManager.PeerListListener {

	final WifiDirectManager manager;

	PeerListCallback(WifiDirectManager manager) {
		this.manager = manager;
	}

	@Override public void onPeersAvailable(WifiP2pDeviceList peers) {
		Log.i(WifiDirectManager.TAG, "onPeersAvailable");
		// Runs first, so state is already PENDING_CONNECT on a match when listeners see the peers.
		manager.connectToSavedDevice(peers);
		manager.notifyPeersChanged(new ArrayList<>(peers.getDeviceList()));
	}
}
