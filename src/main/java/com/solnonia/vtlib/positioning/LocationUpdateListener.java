/*
 * Passes each location fix from the Android location framework straight to the PositioningService
 * it was built with. The status and provider callbacks do nothing.
 */
package com.solnonia.vtlib.positioning;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Forwards each GPS fix to the owning service.
 */
class LocationUpdateListener implements LocationListener {
    /**
     * Set once in the constructor, so every fix goes to this one service.
     */
    final PositioningService owner;

    LocationUpdateListener(PositioningService owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        owner.handleLocation(location);
    }

    /**
     * Provider state changes are deliberately ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
