package com.solnonia.hoslib.geodata;

import com.solnonia.hoslib.model.impl.Geolocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Describes a position by the nearest place of the built-in tables, as the ELD location
 * description: distance in miles and compass direction from the place, then the place name and
 * its state or province, for example "3mi NE Barrie, ON".
 */
public final class GeoFormatter {

    private static final double EARTH_RADIUS_MILES = 3958.8;

    private static final String[] DIRECTIONS = {
            "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"
    };

    /**
     * The Canadian and Mexican tables number their provinces and states; index = that number.
     */
    private static final String[] PROVINCES = {
            "", "AB", "BC", "MB", "NB", "NL", "", "NS", "ON", "PE", "QC", "SK", "YT", "NT", "NU"
    };
    private static final String[] MEXICAN_STATES = {
            "", "AGU", "BCN", "BCS", "CAM", "CHP", "CHH", "COA", "COL", "CMX", "DUR", "GUA", "GRO", "HID", "JAL",
            "MEX", "MIC", "MOR", "NAY", "NLE", "OAX", "PUE", "QUE", "ROO", "SLP", "SIN", "SON", "TAB", "TAM",
            "TLA", "VER", "YUC", "ZAC"
    };

    private GeoFormatter() {
    }

    /**
     * Loaded on first use: each loader parses its whole table.
     */
    private static final class Places {
        static final List<Geolocation> ALL = new ArrayList<>();

        static {
            ALL.addAll(GeolocationTable.buildGeolocations());
            ALL.addAll(CityLocations.loadGeolocations());
            ALL.addAll(CityLocations2.loadGeolocations());
            ALL.addAll(CanadianCityData.loadCities());
            ALL.addAll(MexicoGeolocations.loadGeolocations());
            ALL.addAll(MunicipalityGeolocations.buildGeolocations());
        }
    }

    /**
     * Returns the location text of the position, measured from the nearest known place.
     */
    public static String formatLocation(double latitude, double longitude) {
        Geolocation nearest = null;
        double nearestMiles = Double.MAX_VALUE;
        for (Geolocation place : Places.ALL) {
            double miles = distanceMiles(place.getLatitude(), place.getLongitude(), latitude, longitude);
            if (miles < nearestMiles) {
                nearestMiles = miles;
                nearest = place;
            }
        }
        if (nearest == null) return "";

        String direction = DIRECTIONS[(int) Math.round(bearing(nearest.getLatitude(), nearest.getLongitude(),
                latitude, longitude) / 22.5) % 16];
        return String.format(Locale.US, "%dmi %s %s, %s", Math.round(nearestMiles), direction, nearest.getName(),
                stateCode(nearest));
    }

    private static String stateCode(Geolocation place) {
        String state = place.getState();
        String[] codes = "CA".equals(place.getCountry()) ? PROVINCES : "MX".equals(place.getCountry()) ? MEXICAN_STATES : null;
        if (codes != null) {
            try {
                int i = Integer.parseInt(state);
                if (i > 0 && i < codes.length) return codes[i];
            } catch (NumberFormatException e) { /* already a code */ }
        }
        return state;
    }

    /**
     * Great-circle distance (haversine).
     */
    private static double distanceMiles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Initial bearing from the first point to the second, 0 to 360 degrees clockwise from north.
     */
    private static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dLon) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
