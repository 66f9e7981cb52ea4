/*
 * Delayed step of channel recovery: it replaces the manager's channel, and later calls use the new
 * one.
 */
package com.solnonia.vtlib.vbus.wifidirect;

class ChannelRetryRunnable implements Runnable {

	final ChannelRecoveryListener listener;

	ChannelRetryRunnable(ChannelRecoveryListener listener) {
		this.listener = listener;
	}

	@Override public void run() {
		listener.manager.initializeChannel();
	}
}
