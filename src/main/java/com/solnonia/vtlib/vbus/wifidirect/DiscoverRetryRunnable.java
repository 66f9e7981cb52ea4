/*
 * Kept as one instance in the manager so removeCallbacks can cancel pending retries.
 */
package com.solnonia.vtlib.vbus.wifidirect;

class DiscoverRetryRunnable implements Runnable {

	final WifiDirectManager manager;

	DiscoverRetryRunnable(WifiDirectManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.discoverPeers();
	}
}
