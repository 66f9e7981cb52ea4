/*
 * Event record tying an asset and a device to a named, typed occurrence at a given date, with an
 * optional zone id, name and direction and a JTS geometry position. The position can be read or
 * written in three forms: the raw Geometry, a LatLng, and WKT text. All three forms share the
 * single position field, so setting one replaces what the others return.
 */
package com.solnonia.vtlib.model.impl;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.joda.time.DateTime;

public class AssetEvent extends Model implements Serializable
{
    /**
     * Kept fixed so serialized instances stay readable as long as the field layout is compatible.
     */
    private static final long serialVersionUID = 1L;

    private long assetId;
    private String assetName;

    private DateTime date;
    private long deviceId;
    private long factId;

    private String name;
    private Geometry position;
    private String type;

    private long zoneId;
    private String zoneName;
    private String zoneDir;

    public long getAssetId() {
        return assetId;
    }

    public AssetEvent setAssetId(long assetId) {
        this.assetId = assetId;
        return this;
    }

    public String getAssetName() {
        return assetName;
    }

    public AssetEvent setAssetName(String assetName) {
        this.assetName = assetName;
        return this;
    }

    public DateTime getDate() {
        return date;
    }

    public AssetEvent setDate(DateTime date) {
        this.date = date;
        return this;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public AssetEvent setDeviceId(long deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public long getFactId() {
        return factId;
    }

    public AssetEvent setFactId(long factId) {
        this.factId = factId;
        return this;
    }

    public String getName() {
        return name;
    }

    public AssetEvent setName(String name) {
        this.name = name;
        return this;
    }

    public Geometry getPosition() {
        return position;
    }

    public AssetEvent setPosition(Geometry position) {
        this.position = position;
        return this;
    }

    public String getType() {
        return type;
    }

    public AssetEvent setType(String type) {
        this.type = type;
        return this;
    }

    public long getZoneId() {
        return zoneId;
    }

    public AssetEvent setZoneId(long zoneId) {
        this.zoneId = zoneId;
        return this;
    }

    public String getZoneName() {
        return zoneName;
    }

    public AssetEvent setZoneName(String zoneName) {
        this.zoneName = zoneName;
        return this;
    }

    public String getZoneDir() {
        return zoneDir;
    }

    public AssetEvent setZoneDir(String zoneDir) {
        this.zoneDir = zoneDir;
        return this;
    }

    public LatLng getLatLng() {
        // If the position is null or not a Point, both coordinates stay NaN.
        double lon = Double.NaN;
        double lat = Double.NaN;
        if (getPosition() instanceof Point) {
            Point point = (Point) getPosition();
            // The point's x is read as longitude and its y as latitude.
            lon = point.getX();
            lat = point.getY();
        }
        // LatLng takes latitude first, so y is passed before x.
        return new LatLng(lat, lon);
    }

    public AssetEvent setLatLng(double lat, double lon) {
        Coordinate latLng = new Coordinate(lat, lon);
        // Replaces any existing geometry with a new point made by a fresh GeometryFactory.
        position = new GeometryFactory().createPoint(latLng);
        return this;
    }
    
    public String getWkt() {
        // A missing position gives null rather than an empty string, while setWkt treats both null
        // and empty text as clearing.
        if (position == null) return null;
        // For example, a point with x=1 and y=2 is written as POINT (1 2).
        return new WKTWriter().write(position);
    }
    
    public void setWkt(String wkt) {
        // Null or empty text clears the position without attempting a parse.
        if (wkt == null || wkt.equals("")) {
            position = null;
            return;
        }
        try {
            position = new WKTReader().read(wkt);
        } catch (Exception e) {
            position = null;
        }
    }
}
