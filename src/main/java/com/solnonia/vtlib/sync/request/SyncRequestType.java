/*
 * Names the three request operations and their wire strings.
 */
package com.solnonia.vtlib.sync.request;

public enum SyncRequestType {
    INCREMENTAL_SYNC("change"),
    FULL_SYNC("full"),
    DELETE_FROM_GCM_MESSAGE("delete");

    private String value;

    public String getValue() {
        return value;
    }

    SyncRequestType(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive lookup. Unlike the object-type lookup, an unknown or null string throws
     * IllegalArgumentException instead of returning null.
     */
    public static SyncRequestType fromValue(String value) {
        for (SyncRequestType te : values()) {
            if (te.getValue().equalsIgnoreCase(value)) {
                return te;
            }
        }

        throw new IllegalArgumentException(value + " is not a valid value for ServerRequestType.");
    }
}
