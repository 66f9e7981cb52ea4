/*
 * Receives the new connection flag each time SettingsObserver sees it flip.
 */
package com.solnonia.vtlib.vbus.util;

public interface StateListener {
	void onStateChanged(boolean connected);
}
