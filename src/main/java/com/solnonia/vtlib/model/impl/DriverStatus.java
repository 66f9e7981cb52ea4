/*
 * Collects one status snapshot through chained setters, each of which assigns a single field and
 * returns the same instance. The snapshot covers identity ids, event time and type, position and
 * speed, three available-time durations, gained-time details, version strings and a location text.
 * Persistence state comes from Model.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hoslib.model.impl.EventType;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class DriverStatus extends Model {
    private long accountId;
    private String androidVersion;
    /**
     * Boxed, so an asset can be absent as null, unlike userId and accountId, which are primitives
     * and default to 0.
     */
    private Long assetId;
    /**
     * The available durations and gainTimeHowMuch stay null until set; no defaults are applied.
     */
    private Duration availableCycle;
    private Duration availableDrive;
    private Duration availableShift;
    private DateTime eventTime;
    private EventType eventType;
    private Duration gainTimeHowMuch;
    private DateTime gainTimeWhen;
    private String gainTimeWhich;
    private double latitude;
    private String location;
    private double longitude;
    private String softwareVersion;
    private double speedKm;
    private long userId;

    public DriverStatus setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public DriverStatus setAssetId(Long v) {
        this.assetId = v;
        return this;
    }

    public DriverStatus setEventTime(DateTime v) {
        this.eventTime = v;
        return this;
    }

    public DriverStatus setEventType(EventType v) {
        this.eventType = v;
        return this;
    }

    public DriverStatus setLatitude(double v) {
        this.latitude = v;
        return this;
    }

    public DriverStatus setLongitude(double v) {
        this.longitude = v;
        return this;
    }

    public DriverStatus setSpeedKm(Double v) {
        // The parameter is a boxed Double but the field is a primitive, so passing null throws
        // NullPointerException on unboxing.
        this.speedKm = v;
        return this;
    }

    public DriverStatus setAvailableCycle(Duration v) {
        this.availableCycle = v;
        return this;
    }

    public DriverStatus setAvailableShift(Duration v) {
        this.availableShift = v;
        return this;
    }

    public DriverStatus setAvailableDrive(Duration v) {
        this.availableDrive = v;
        return this;
    }

    public DriverStatus setGainTimeWhen(DateTime v) {
        this.gainTimeWhen = v;
        return this;
    }

    public DriverStatus setGainTimeHowMuch(Duration v) {
        this.gainTimeHowMuch = v;
        return this;
    }

    public DriverStatus setGainTimeWhich(String v) {
        this.gainTimeWhich = v;
        return this;
    }

    public DriverStatus setAndroidVersion(String v) {
        this.androidVersion = v;
        return this;
    }

    public DriverStatus setSoftwareVersion(String v) {
        this.softwareVersion = v;
        return this;
    }

    public DriverStatus setLocation(String v) {
        this.location = v;
        return this;
    }

    public DriverStatus setAccountId(long v) {
        this.accountId = v;
        return this;
    }
}
