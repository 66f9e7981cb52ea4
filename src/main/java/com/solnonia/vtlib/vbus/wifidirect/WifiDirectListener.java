/*
 * Receives manager events: local device changes, the group owner's address on connect, new peer
 * lists and disconnects.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;

import java.net.InetAddress;
import java.util.List;

public interface WifiDirectListener {
	void onThisDeviceChanged(WifiP2pDevice device);

	void onGroupOwnerAddress(InetAddress hostAddress);

	void onPeersChanged(List<WifiP2pDevice> peers);

	void onDisconnected();
}
