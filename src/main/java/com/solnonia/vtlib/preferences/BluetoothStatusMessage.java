/*
 * Holds fixed user-facing texts for the two cases where Bluetooth is off or unsupported;
 * getMessage returns the text.
 */
package com.solnonia.vtlib.preferences;

enum BluetoothStatusMessage {
    BLUETOOTH_OFF("Turn on Bluetooth to see list of devices."),
    BLUETOOTH_NOT_SUPPORTED("Unfortunately, your device doesn't support Bluetooth.");

    String message;

    BluetoothStatusMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
