/*
 * Called when the framework drops the p2p channel. It shows a toast, marks the manager
 * disconnected and schedules a fresh channel 5000 ms later on the manager's main-thread handler.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

class ChannelRecoveryListener implements WifiP2pManager.ChannelListener {

	final WifiDirectManager manager;

	ChannelRecoveryListener(WifiDirectManager manager) {
		this.manager = manager;
	}

	@Override public void onChannelDisconnected() {
		Toast.makeText(manager.context, "onChannelDisconnected Channel lost. Trying again", Toast.LENGTH_LONG).show();
		manager.state = ConnectionState.DISCONNECTED;
		manager.handler.postDelayed(new ChannelRetryRunnable(this), 5000);
	}
}
