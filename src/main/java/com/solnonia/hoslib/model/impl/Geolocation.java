package com.solnonia.hoslib.model.impl;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequenceFactory;
import com.solnonia.hoslib.model.IGeolocation;

import org.joda.time.DateTimeZone;

/**
 * Various geolocation data.
 *
 */
public final class Geolocation extends Point implements IGeolocation {

	/**
	 * Changing this value stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 8157751407551547559L;
	/**
	 * Every field is final and set once in the constructor.
	 */
	private final String name;
	private final String country;
	private final String state;
	private final DateTimeZone timezone;
	private final double latitude;
	private final double longitude;

	/**
	 * Constructor for a new immutable geolocation object.
	 * 
	 * @param name    The location's name.
	 * @param country The country the location resides in.
	 * @param state   The state that the location resides in.
	 * @param timezone    The timezone the location resides in.
	 * @param latitude    The location's latitude.
	 * @param longitude   The location's longitude.
	 */
	public Geolocation(String name, String country, String state, DateTimeZone timezone, double latitude, double longitude) {
		// The superclass gets a one-element Coordinate array built from latitude, then longitude. It must
		// be the first call, so it runs before the fields below are set.
		super(CoordinateArraySequenceFactory.instance().create(new Coordinate[] { new Coordinate(latitude, longitude) }), new GeometryFactory());

		this.name = name;
		this.country = country;
		this.state = state;
		this.timezone = timezone;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getCountry() {
		return country;
	}

	@Override
	public String getState() {
		return state;
	}

	@Override
	public DateTimeZone getTimezone() {
		return timezone;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}
}
