package com.solnonia.vtlib.tracking;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Forwards each GPS update of a lock attempt to the owning service.
 */
class FixUpdateListener implements LocationListener {
    final TrackingService owner;

    FixUpdateListener(TrackingService owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        owner.handleLocation(location);
    }

    /**
     * Provider state changes are deliberately ignored; the lock timeout ends an attempt that
     * gets no fix.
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
