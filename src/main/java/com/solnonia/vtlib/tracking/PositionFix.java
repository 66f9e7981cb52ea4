package com.solnonia.vtlib.tracking;

import android.location.Location;

/**
 * The result of one GPS lock attempt: its outcome and the best fix it saw. The location is null
 * when no fix arrived at all.
 */
public class PositionFix {

    private final LocationResult status;
    private final Location location;

    PositionFix(LocationResult status, Location location) {
        this.status = status;
        this.location = location;
    }

    public LocationResult getStatus() {
        return status;
    }

    public Location getLocation() {
        return location;
    }
}
