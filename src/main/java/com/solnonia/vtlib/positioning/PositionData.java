package com.solnonia.vtlib.positioning;

/**
 * The position recorded with a duty-status event: coordinates, the location text, the distance
 * driven since the last GPS fix and whether it stands for a positioning malfunction.
 */
public class PositionData {

	private final double latitude;
	private final double longitude;
	private final String location;
	private final double distanceLastGpsKm;
	private final boolean malfunction;

	public PositionData(double latitude, double longitude, String location, double distanceLastGpsKm,
			boolean malfunction) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.location = location;
		this.distanceLastGpsKm = distanceLastGpsKm;
		this.malfunction = malfunction;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getLocation() {
		return location;
	}

	public double getDistanceLastGpsKm() {
		return distanceLastGpsKm;
	}
}
