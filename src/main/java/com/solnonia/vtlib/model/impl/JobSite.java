/*
 * Holds a named site with a note, an image, a free-text full address and separate
 * street-to-country parts, a coordinate pair and a string map of extra fields, all set through
 * chained setters. Coordinates are stored as plain doubles rather than as a geometry.
 * setLatLonFromWkt and toWkt convert them to and from WKT point text, with longitude as x. Unlike
 * Fact, putAllFields replaces the whole field map instead of merging into it.
 */
package com.solnonia.vtlib.model.impl;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.solnonia.hoslib.model.IFields;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JobSite extends Model implements IFields, Serializable  {
    private static final long serialVersionUID = 1L;
    private String name;
    private String note;
    private String image;
    private String fullAddress;
    private Map<String, String> fields;
    /**
     * Both coordinates default to 0 when never set, which toWkt writes as "POINT (0.0 0.0)".
     */
    private double latitude;
    private double longitude;
    private String street;
    private String city;
    private String state;
    private String postalCode;
    private String country;

    public JobSite() {

        fields = new HashMap<>();
    }

    public String getStreet() {
        return street;
    }

    public JobSite setStreet(String street) {
        this.street = street;
        return this;
    }

    public String getCity() {
        return city;
    }

    public JobSite setCity(String city) {
        this.city = city;
        return this;
    }

    public String getState() {
        return state;
    }

    public JobSite setState(String state) {
        this.state = state;
        return this;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public JobSite setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public JobSite setCountry(String country) {
        this.country = country;
        return this;
    }

    @Override
    public Map<String, String> getFields() {
        return Collections.unmodifiableMap(fields);
    }

    @Override
    public JobSite putAllFields(Map<String, String> map) {
        // Passing the same map instance does nothing. The copy is taken before clear, so passing
        // this object's own getFields() view (a different object backed by the same map) restores
        // the entries instead of wiping them.
        if(fields != map) {
            // A null map clears every field.
            final Map<String, String> copy = map != null ? new HashMap<String, String>(map) : null;
            fields.clear();
            if(copy != null) {
                fields.putAll(copy);
            }
        }
        return this;
    }

    @Override
    public JobSite putField(String key, String value) {
        fields.put(key, value);
        return this;
    }

    @Override
    public String getField(String key) {
        return fields.get(key);
    }

    public String getImage() {
        return image;
    }

    public JobSite setImage(String image) {
        this.image = image;
        return this;
    }

    /**
     * Sets longitude and latitude from a WKT point; other geometries and parse errors are ignored.
     */
    public void setLatLonFromWkt(String juststring) {
        WKTReader reader = new WKTReader();
        try {
            Geometry g = reader.read(juststring);

            if (g instanceof Point) {
                // x becomes longitude and y becomes latitude, the same order toWkt writes, so
                // reading toWkt output back restores both values.
                setLongitude(((Point) g).getX());
                setLatitude(((Point) g).getY());
            }
        } catch (ParseException e) {
        }
    }

    public String toWkt() {
        // Longitude is written first as x: latitude 40.5 and longitude -74.0 give "POINT (-74.0 40.5)".
        return "POINT (" + String.valueOf(longitude) + " " + String.valueOf(latitude) + ")";
    }

    public double getLatitude() {
        return latitude;
    }

    public JobSite setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public JobSite setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public String getName() {
        return name;
    }

    public JobSite setName(String name) {
        this.name = name;
        return this;
    }

    public String getNote() {
        return note;
    }

    public JobSite setNote(String note) {
        this.note = note;
        return this;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public JobSite setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
        return this;
    }
}
