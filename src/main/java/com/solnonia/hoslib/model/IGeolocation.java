/*
 * Read-only place: state, name, country, coordinates and time zone.
 */
package com.solnonia.hoslib.model;

import org.joda.time.DateTimeZone;

public interface IGeolocation
{
    String getState();

    String getName();

    String getCountry();

    double getLatitude();

    double getLongitude();

    DateTimeZone getTimezone();
}
