/*
 * Content observer that rechecks the monitor's connection on each change and tells its listener
 * only when the cached flag flips.
 */
package com.solnonia.vtlib.vbus.util;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class SettingsObserver extends ContentObserver {

	final ConnectionStatusMonitor monitor;

	SettingsObserver(ConnectionStatusMonitor monitor, Handler handler) {
		super(handler);
		this.monitor = monitor;
	}

	@Override
	public void onChange(boolean selfChange) {
		// The one-argument form forwards with a null Uri, so both framework entry points share one
		// path.
		onChange(selfChange, null);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		if (monitor.connected != monitor.checkConnected()) {
			// Flipping is enough because the check above proved the new value differs.
			monitor.connected = !monitor.connected;

			if (monitor.listener != null) {
				monitor.listener.onStateChanged(monitor.connected);
			}
		}
	}
}
