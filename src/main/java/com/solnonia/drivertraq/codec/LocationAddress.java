package com.solnonia.drivertraq.codec;

/**
 * The result of a reverse geocode: the "city, state" text of a position (empty when none was
 * found) and its coordinates (NaN when no position was known).
 */
public class LocationAddress {

    private final String address;
    private final double latitude;
    private final double longitude;

    public LocationAddress(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
