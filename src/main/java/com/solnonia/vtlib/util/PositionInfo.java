package com.solnonia.vtlib.util;

/**
 * A known position with a name for it, such as its formatted coordinates.
 */
public class PositionInfo {

    private final String name;
    private final double latitude;
    private final double longitude;

    public PositionInfo(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
