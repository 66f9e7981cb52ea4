package com.solnonia.vtlib.model.impl;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class Zone extends Model {

	private static final long serialVersionUID = 1L;

	private Map<String, String> fields = new HashMap<>();

	private String title;
	private String description;

	/**
	 * Geometry of shape representing the zone.
	 */
	private Geometry shape;

	private Collection<ZoneTag> zoneTags = new HashSet<>();

	public Zone() {
	}

	/**
	 * 
	 * @param title
	 * @param shape
	 */
	public Zone(String title, Geometry shape) {
		this.title = title;
		this.shape = shape;
	}

	/**
	 * Get the internal map of fields
	 * 
	 * @return the internal map
	 */
	public Map<String, String> getFields() {
		return Collections.unmodifiableMap(fields);
	}

	/**
	 * Set the internal fields map
	 * 
	 * @param fields
	 */
	public void setFields(HashMap<String, String> fields) {
		this.fields.clear();
		this.fields.putAll(fields);
	}

	/**
	 * Add a name and value to the internal map of fields
	 * 
	 * @param key
	 * @param value
	 */
	public void addField(String key, String value) {
		this.fields.put(key, value);
	}

	/**
	 * Gets the internal fields map as a HashMap. For use when a HashMap class is required instead of a general Map.
	 * 
	 * @return a copy of the fields map
	 */
	public HashMap<String, String> getFieldsAsHashMap() {
		return new HashMap<>(fields);
	}

	/**
	 * @return the name (title) of the zone
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the name (title) to set
	 * @return a reference to this zone object
	 */
	public Zone setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 * @return a reference to this zone object
	 */
	public Zone setDescription(String description) {
		this.description = description;
		return this;
	}

	/**
	 * @return the shape
	 */
	public Geometry getShape() {
		return shape;
	}

	/**
	 * @param shape
	 *            the shape to set
	 * @return a reference to this zone object
	 */
	public Zone setShape(Geometry shape) {
		this.shape = shape;
		return this;
	}

	/**
	 * Set zone geometry to the geometry represented in wkt format.
	 * 
	 * @param wkt
	 * @return a reference to this zone object
	 * @throws ParseException
	 */
	public Zone setWkt(String wkt) throws ParseException {
		if (wkt == null || wkt.equals("")) {
			shape = null;
		} else {
			WKTReader parser = new WKTReader();
			shape = parser.read(wkt);
		}
		return this;
	}

	/**
	 * Get the zone geometry represented as wkt format.
	 * 
	 * @return the wkt string, or null if there is no shape
	 */
	public String getWkt() {
		if (shape == null) {
			return null;
		} else {
			WKTWriter encoder = new WKTWriter();
			return encoder.write(shape);
		}
	}

	public Zone addZoneTag(ZoneTag tag) {
		if (tag != null && zoneTags != null) {
			zoneTags.add(tag);
		}
		return this;
	}

	public Collection<ZoneTag> getZoneTags() {
		return zoneTags;
	}

	public Zone setZoneTags(Collection<ZoneTag> zoneTags) {
		this.zoneTags = zoneTags;
		return this;
	}

	public Collection<String> getTags() {
		Collection<String> tags = new HashSet<>();
		for (ZoneTag zoneTag : zoneTags) {
			tags.add(zoneTag.getName());
		}
		return tags;
	}

	/**
	 * Concatenates the tag name's together and separates them with ","
	 * 
	 * @return the joined tag names
	 */
	public String getTagString() {
		String tagString = "";
		for (ZoneTag zoneTag : zoneTags) {
			if (tagString.length() > 0) {
				tagString += "," + zoneTag.getName();
			} else {
				tagString = zoneTag.getName();
			}
		}

		return tagString;
	}

	public boolean hasTag(String tag) {
		for (ZoneTag zoneTag : zoneTags) {
			if (zoneTag.getName().equalsIgnoreCase(tag)) {
				return true;
			}
		}

		return false;
	}

	public boolean contains(Geometry location) {
		if (shape == null || location == null) {
			return false;
		}

		return shape.contains(location);
	}

	private Geometry center;
	private Double radius;
	private Units units = Units.meters;

	public Geometry getCenter() {
		return center;
	}

	public void setCenter(Geometry center) {
		this.center = center;
	}

	public Double getRadius() {
		return radius;
	}

	public void setRadius(Double radius) {
		this.radius = radius;
	}

	public Units getUnits() {
		return units;
	}

	public void setUnits(Units units) {
		this.units = units;
	}

	public enum Units {
		feet, kilometers, miles, meters
	}

}
