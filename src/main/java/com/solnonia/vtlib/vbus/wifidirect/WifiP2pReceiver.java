/*
 * Turns system Wi-Fi P2P broadcasts into manager updates. Peer changes trigger an async peer
 * request, connection changes set the state and notify listeners, and local device changes are
 * stored and forwarded. WifiDirectManager registers and unregisters it.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.solnonia.vtlib.preferences.AppPreferences;

class WifiP2pReceiver extends BroadcastReceiver {

	final WifiDirectManager manager;

	WifiP2pReceiver(WifiDirectManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			// The state is only logged; -1 is the fallback when the extra is missing.
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			Log.i(WifiDirectManager.TAG, "WiFiDirectBroadcastReceiver.WIFI_P2P_STATE_CHANGED_ACTION state:" + state);
		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
			Log.i(WifiDirectManager.TAG, "WiFiDirectBroadcastReceiver.WIFI_P2P_PEERS_CHANGED_ACTION");
			// request available peers from the wifi p2p manager. This is an
			// asynchronous call and the result arrives in
			// PeerListListener.onPeersAvailable()
			manager.p2pManager.requestPeers(manager.channel, manager.peerListListener);
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			Log.i(WifiDirectManager.TAG, "WiFiDirectBroadcastReceiver.WIFI_P2P_CONNECTION_CHANGED_ACTION");
			// Respond to new connection or disconnections
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
			if (networkInfo.isConnected()) {
				Log.i(WifiDirectManager.TAG, "P2P connection changed: connected");

				// Cache the group owner's MAC address for next time
				WifiP2pGroup group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
				// Saving the owner's MAC lets connectToSavedDevice reconnect to the same group
				// owner after a later disconnect.
				if (group.getOwner() != null) {
					WifiP2pDevice groupOwner = group.getOwner();
					AppPreferences.setWifiDirectMacAddress(manager.context, groupOwner.deviceAddress);
				}

				// The connection info carries the group owner IP
				WifiP2pInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);

				// The state is set before notifying, so listeners already see CONNECTED.
				manager.state = ConnectionState.CONNECTED;
				manager.notifyGroupOwnerAddress(p2pInfo.groupOwnerAddress);
			} else {
				Log.i(WifiDirectManager.TAG, "P2P connection changed: disconnected");
				// Only notify listeners if we were connected
				if (manager.state == ConnectionState.CONNECTED) {
					manager.notifyDisconnected();
				}
				// Set even from PENDING_CONNECT, so a failed pending attempt returns to the
				// disconnected loop.
				manager.state = ConnectionState.DISCONNECTED;
				// Restarting discovery leads, through PeerListCallback and the saved MAC, to a new
				// connect attempt.
				manager.discoverPeers();
			}
		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
			Log.i(WifiDirectManager.TAG, "WiFiDirectBroadcastReceiver.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
			// Stored before notifying, so getThisDevice returns the new value inside the
			// callbacks.
			manager.thisDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
			manager.notifyThisDeviceChanged();
		}
	}
}
