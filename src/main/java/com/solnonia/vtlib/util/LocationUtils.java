/*
 * Reads the last cached position from the best enabled provider for fine accuracy and pairs its
 * coordinates with a formatted place description.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.solnonia.hoslib.geodata.GeoFormatter;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;

public class LocationUtils {

    private static final String TAG = LocationUtils.class.getSimpleName();

    /**
     * Returns null when no enabled provider matches, when the location permission is missing, or
     * when the provider has no cached fix; it only reads the cached fix and never requests a new
     * one.
     */
    public static PositionInfo getLastKnownPosition(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Passing true limits the choice to providers that are currently enabled.
        String bestProvider = locationManager.getBestProvider(criteria, true);
        Location lastLocation = null;

        if (bestProvider != null) {

            // OK to call location API -- requires ACCESS_FINE_LOCATION permission which is confirmed here
            if (PermissionHelper.hasPermission(context, Permission.Location)) {

                lastLocation = locationManager.getLastKnownLocation(bestProvider);
            }
        }

        PositionInfo myLocation = null;

        if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();

            // The text names the nearest place with distance and direction.
            String text = GeoFormatter.formatLocation(latitude, longitude);

            myLocation = new PositionInfo(text, latitude, longitude);
        }

        return myLocation;
    }
}
