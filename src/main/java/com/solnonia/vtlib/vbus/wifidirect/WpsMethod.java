/*
 * Names the two WPS setup styles: push button and PIN entry.
 */
package com.solnonia.vtlib.vbus.wifidirect;

public enum WpsMethod {
	PUSH_BUTTON_MODE, PIN_MODE
}
