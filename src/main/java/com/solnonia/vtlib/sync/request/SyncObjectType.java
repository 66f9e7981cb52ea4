/*
 * Maps each kind of synced data to the lowercase string used in sync extras and broadcasts, and
 * turns such a string back into its kind.
 */
package com.solnonia.vtlib.sync.request;

public enum SyncObjectType {
    ALL("all"),
    ACCOUNT_PROPERTY("account_property"),
    ASSET("assets"),
    ASSET_EVENT("asset_event"),
    FACT("fact"),
    FORM("forms"),
    DRIVER_CALC("driver_calc"),
    DRIVER_DAILY("driver_daily"),
    DRIVER_DAILY_DOCUMENT("driver_daily_document"),
    DRIVER_HISTORY("driver_history"),
    DRIVER_VIOLATION("driver_violation"),
    ELD_MALFUNCTION("eld_malfunction"),
    INSPECTION("inspections"),
    JOB_SITE("jobsite"),
    MILEAGE("mileage"),
    SETTING("settings"),
    USER("users"),
    USER_PREFERENCE("user_preference"),
    VBUS_DATA("vbus_data"),
    WORK_ORDER("workorder"),
    ZONE("zone");

    private String value;

    public String getValue() {
        return value;
    }

    SyncObjectType(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive linear scan, so "Assets" or "ASSETS" both give ASSET. An unknown or null
     * string gives null rather than an exception, so callers must check the result.
     */
    public static SyncObjectType fromValue(String value) {
        for (SyncObjectType te : values()) {
            if (te.getValue().equalsIgnoreCase(value)) {
                return te;
            }
        }

        return null;
    }
}
