/*
 * Receives the PIN text when the dialog's OK button is pressed.
 */
package com.solnonia.vtlib.vbus.wifidirect;

public interface PinListener {
	void onPinEntered(String pin);
}
