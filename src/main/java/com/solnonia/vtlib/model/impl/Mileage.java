package com.solnonia.vtlib.model.impl;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Recorded distance, in meters, with start and stop times and a tag.
 */
public class Mileage extends Model implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean isRecording;
    /**
     * Starts at -1 rather than 0, so an unset distance differs from a zero one.
     */
    private double meters = -1;
    private DateTime startTime;
    private DateTime stopTime;
    private String tag;

    public Mileage() {
        // Both times start at the epoch rather than null, sharing one immutable instance.
        startTime = stopTime = new DateTime(0);
    }

    /**
     * @return the isRecording
     */
    public boolean isRecording() {
        return isRecording;
    }

    /**
     * @param isRecording the isRecording to set
     */
    public Mileage setIsRecording(boolean isRecording) {
        this.isRecording = isRecording;
        return this;
    }

    /**
     * @return the meters
     */
    public double getMeters() {
        return meters;
    }

    /**
     * @param meters the meters to set
     */
    public Mileage setMeters(double meters) {
        this.meters = meters;
        return this;
    }

    /**
     * @return the startTime
     */
    public DateTime getStartTime() {
        return startTime;
    }

    /**
     * @param startTime the startTime to set
     */
    public Mileage setStartTime(DateTime startTime) {
        this.startTime = startTime;
        return this;
    }

    /**
     * @return the stopTime
     */
    public DateTime getStopTime() {
        return stopTime;
    }

    /**
     * @param stopTime the stopTime to set
     */
    public Mileage setStopTime(DateTime stopTime) {
        this.stopTime = stopTime;
        return this;
    }

    /**
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * @param tag the tag to set
     */
    public Mileage setTag(String tag) {
        this.tag = tag;
        return this;
    }
}
