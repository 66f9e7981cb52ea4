package com.solnonia.vtlib.vbus.geometris.btsmartlibrary;

import java.util.UUID;

/**
 * Standard GATT descriptors used by the operation manager.
 */
enum DescriptorType {
    /** Client Characteristic Configuration: switches notifications on and off. */
    CCC(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

    public final UUID uuid;

    DescriptorType(UUID uuid) {
        this.uuid = uuid;
    }
}
