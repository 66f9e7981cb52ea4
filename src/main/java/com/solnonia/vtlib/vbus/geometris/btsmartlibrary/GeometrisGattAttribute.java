package com.solnonia.vtlib.vbus.geometris.btsmartlibrary;

import java.util.UUID;

/**
 * The GATT service the Geometris adapter advertises and its OBD measurement characteristic, whose
 * notifications carry the vehicle data frames. The scan filter and the connection use the same
 * values.
 */
public enum GeometrisGattAttribute {
    OBD_SERVICE("0000fff0-0000-1000-8000-00805f9b34fb"),
    OBD_MEASUREMENT("0000fff1-0000-1000-8000-00805f9b34fb");

    private final UUID uuid;

    GeometrisGattAttribute(String uuid) {
        this.uuid = UUID.fromString(uuid);
    }

    public UUID getUuid() {
        return uuid;
    }
}
