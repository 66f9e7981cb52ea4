/*
 * Kinds of GATT request a GattOperation can carry, used to dispatch queued work.
 */
package com.solnonia.vtlib.vbus.geometris.btsmartlibrary;

public enum GattOperationType {
    CHARACTERISTIC_NOTIFICATION,
    READ_CHARACTERISTIC,
    READ_DESCRIPTOR,
    READ_RSSI,
    WRITE_CHARACTERISTIC,
    WRITE_DESCRIPTOR
}
