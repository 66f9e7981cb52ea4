/*
 * Represents one located, timestamped reading. It holds a JTS Geometry position, normally a Point
 * with x as longitude and y as latitude, together with an event time, account and device ids, and
 * a string map of extra fields. The detailed constructor fills the altitude, deviceType, speed and
 * heading fields that getHeading and getMessageString later read back and parse. getLatLng turns
 * the position back into coordinates for the validity checks, the haversine distance and the
 * comma-separated message text.
 */
package com.solnonia.vtlib.model.impl;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;
import com.google.android.gms.maps.model.LatLng;
import com.solnonia.hoslib.model.IFields;
import com.solnonia.vtlib.util.DateTimeParser;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.joda.time.DateTime;

public class Fact extends Model implements IFields, Serializable {
    private static final long serialVersionUID = 1L;
    private String accountName;
    private long assetId;
    private String externalDeviceId;
    private DateTime eventTime;
    private Map<String, String> fields;
    /**
     * May hold any Geometry or null; only a Point gives real coordinates from getLatLng.
     */
    private Geometry position;

    /**
     * Leaves position, event time and names null and the field map empty, so getMessageString
     * needs its fields filled before it can run.
     */
    public Fact() {
        fields = new HashMap<String, String>();
    }

    /**
     * Create a Fact
     *
     * @param deviceaccountName the account name
     * @param deviceType   the device type
     * @param longitude    the vehicle's longitudinal position
     * @param latitude     the vehicle's latitudinal position
     * @param altitude     the vehicle's altitude
     * @param speedMps     the speed the vehicle is traveling, in meters per second
     * @param heading      the heading the vehicle is traveling in
     * @param fixTimestamp the time this Fact was generated
     */
    public Fact(String deviceaccountName, String deviceType,
                double longitude, double latitude, double altitude,
                float speedMps, float heading,
                DateTime fixTimestamp) {
        this.accountName = deviceaccountName;
        // assetId is not set here and stays 0 until setAssetId is called.
        this.externalDeviceId = "";
        this.eventTime = fixTimestamp;

        /* Set the WKT position */
        Coordinate aPoint = new Coordinate(longitude, latitude);
        // JTS uses x,y order, so longitude is passed first.
        GeometryFactory factory = new GeometryFactory();
        position = factory.createPoint(aPoint);

        fields = new HashMap<String, String>();
        fields.put("altitude", String.valueOf(altitude));
        fields.put("deviceType", deviceType);
        // Stored in km/h as text: 10 m/s times 3.6 is stored as "36.0".
        fields.put("speed", String.valueOf(speedMps * 3.6));
        fields.put("heading", String.valueOf(heading));
    }

    /**
     * @return the assetId
     */
    public long getAssetId() {
        return assetId;
    }

    /**
     * @param assetId the assetId to set
     */
    public Fact setAssetId(long assetId) {
        this.assetId = assetId;
        return this;
    }

    /**
     * @return the deviceaccountName
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * @param deviceaccountName the deviceaccountName to set
     */
    public Fact setAccountName(String deviceaccountName) {
        this.accountName = deviceaccountName;
        return this;
    }

    /**
     * @return the position
     */
    public Geometry getPosition() {
        return position;
    }

    /**
     * @param position the position to set
     */
    public Fact setPosition(Geometry position) {
        this.position = position;
        return this;
    }

    /**
     * @return the externalDeviceId
     */
    public String getExternalDeviceId() {
        return externalDeviceId;
    }

    /**
     * @param deviceId the externalDeviceId to set
     */
    public Fact setExternalDeviceId(String deviceId) {
        this.externalDeviceId = deviceId;
        return this;
    }

    /**
     * @return the eventTime
     */
    public DateTime getEventTime() {
        return eventTime;
    }

    /**
     * @param eventTime the eventTime to set
     */
    public Fact setEventTime(DateTime eventTime) {
        this.eventTime = eventTime;
        return this;
    }

    public void setEventTime(String timeString) {
        DateTime eventTime = DateTimeParser.parse(timeString);
        // A null result from DateTimeParser.parse keeps the current event time instead of clearing
        // it.
        if (eventTime != null) {
            this.eventTime = eventTime;
        }
    }

    public float getHeading() {
        // Returns 0 when there is no heading field; a stored value that is not a number makes
        // Float.valueOf throw NumberFormatException.
        return (fields.containsKey("heading") ? Float.valueOf(fields.get("heading")) : 0);
    }

    @Override
    public Map<String, String> getFields() {
        // A read-only view over the live map: later puts show through it, but callers cannot
        // modify it.
        return Collections.unmodifiableMap(fields);
    }

    @Override
    public Fact putAllFields(Map<String, String> fields) {
        // Merges into the existing map, overwriting matching keys and keeping all others, unlike
        // JobSite, which replaces its map.
        this.fields.putAll(fields);
        return this;
    }

    @Override
    public Fact putField(String fieldName, String value) {
        fields.put(fieldName, value);
        return this;
    }

    @Override
    public String getField(String fieldName) {
        return fields.get(fieldName);
    }

    public boolean isInvalidFact() {
        boolean result = false;
        // A fact is invalid when its coordinates fail isInvalidPosition or its __invalidGPS field
        // is exactly the string "true".
        if (isInvalidPosition() || "true".equals(getFields().get("__invalidGPS"))) {
            result = true;
        }
        return result;

    }

    public boolean isInvalidPosition() {
        boolean result = false;
        LatLng loc = getLatLng();
        // Flags any coordinate equal to exactly 0 or 1. NaN compares unequal to every number, so a
        // fact with no Point position is not flagged here.
        if (loc.latitude == 0 || loc.latitude == 1
                || loc.longitude == 0 || loc.longitude == 1) {
            result = true;
        }
        return result;
    }

    public LatLng getLatLng() {
        // NaN stays in both values when the position is null or is not a Point.
        double lat = Double.NaN;
        double lng = Double.NaN;

        if (getPosition() instanceof Point) {
            Point position = (Point) getPosition();
            lng = position.getX();
            lat = position.getY();
        }

        return new LatLng(lat, lng);
    }

    public Fact setLatLng(double lng, double lat) {
        GeometryFactory factory = new GeometryFactory();
        // Takes longitude first, in JTS x,y order, and always replaces the position with a new
        // Point.
        position = factory.createPoint(new Coordinate(lng, lat));
        return this;
    }

    public String getWkt() {
        String result = null;
        if (position != null) {
            WKTWriter writer = new WKTWriter();
            result = writer.write(position);
        }
        return result;
    }

    /**
     * @param wkt the WKT pointString to set
     */
    public void setWkt(String wkt) {
        // Null, empty text and unparseable WKT all set position to null rather than keeping the
        // previous value.
        if (wkt != null && !wkt.equals("")) {
            try {
                WKTReader reader = new WKTReader();
                position = reader.read(wkt);
            } catch (Exception e) {
                position = null;
            }
        } else {
            position = null;
        }
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km. For two points one degree of
     * latitude apart on the same meridian, latDistance and c are both 0.017453 rad, giving about
     * 111.2 km. A null fact gives 0; a fact without a Point position has NaN coordinates, so the
     * result is NaN.
     */
    public static double distKM(Fact fact1, Fact fact2) {
        if (fact1 == null || fact2 == null) {
            return 0;
        }
        final int R = 6371; // Radius of the earth in km

        double latDistance = Math.toRadians(fact1.getLatLng().latitude - fact2.getLatLng().latitude);
        double lonDistance = Math.toRadians(fact1.getLatLng().longitude - fact2.getLatLng().longitude);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(fact1.getLatLng().latitude)) * Math.cos(Math.toRadians(fact2.getLatLng().latitude))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c;
        return distance;
    }

    public double distKM(Fact fact) {
        return (fact == null ? 0 : distKM(this, fact));
    }

    public String getMessageString() {
        // Column order is FACT, account name, longitude and latitude to eight decimals, event
        // time, deviceType, altitude to one decimal, speed as stored, heading to one decimal, an
        // empty column, an optional quoted __address entry, then the remaining fields. altitude
        // and heading must be present, because Double.valueOf throws NullPointerException on a
        // missing value.
        StringBuffer buffer = new StringBuffer();
        buffer.append("FACT").append(",");
        buffer.append(accountName).append(",");
        LatLng latLng = getLatLng();
        buffer.append(String.format("%3.8f", latLng.longitude)).append(",");
        buffer.append(String.format("%3.8f", latLng.latitude)).append(",");
        buffer.append(org.joda.time.format.DateTimeFormat.forPattern("YYYY-MM-dd'T'HH:mm:ss.SSSZ").print(getEventTime())).append(",");
        buffer.append(fields.get("deviceType")).append(",");
        buffer.append(String.format("%2.1f", Double.valueOf(fields.get("altitude")))).append(",");
        buffer.append(fields.get("speed")).append(",");
        buffer.append(String.format("%3.1f", Double.valueOf(fields.get("heading")))).append(",");
        buffer.append("").append(",");
        if (fields.get("__address") != null) {
            buffer.append("\"" + ("__address=" + fields.get("__address") + "\"")).append(",");
        }
        // Each extra field brings its own leading comma, so two commas in a row come before the
        // first extra field.
        buffer.append(fieldsToString());
        return buffer.toString();
    }

    private String fieldsToString() {
        StringBuffer buffer = new StringBuffer();
        Iterator<String> it = fields.keySet().iterator();
        while (it.hasNext()) {
            String field = it.next();
            // Skips keys already written as columns, but not deviceType, which appears again as
            // deviceType=value; the order follows HashMap iteration and is not fixed.
            if (field.equals("altitude") || field.equals("speed") || field.equals("heading") || field.equals("__address")) {
                continue;
            }
            buffer.append(",").append(field + "=" + fields.get(field));
        }
        return buffer.toString();
    }
}
