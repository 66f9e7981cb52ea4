/*
 * Debounces a stream of readings by counting consecutive samples above the threshold, at or below
 * it, and exactly zero; each query is true once its run reaches requiredCount.
 */
package com.solnonia.vtlib.vbus.service;

public class ThresholdTracker {

    private double threshold;
    private int aboveCount;
    private int belowCount;
    private int zeroCount;
    private int requiredCount;

    public void setThreshold(double threshold) {

        this.threshold = threshold;
    }

    public ThresholdTracker(double threshold, int requiredCount) {
        this.threshold = threshold;
        this.requiredCount = requiredCount;
    }

    /**
     * Example with threshold 5 and requiredCount 2: updates 6 and 7 make isAboveThreshold true; a
     * following 0 resets aboveCount and raises belowCount and zeroCount to 1.
     */
    public void update(double value) {
        if (value > threshold) {
            belowCount = 0;
            aboveCount++;
        } else {
            belowCount++;
            aboveCount = 0;
        }

        if (value == 0) {
            zeroCount++;
        }
        else {
            zeroCount = 0;
        }
    }

    public boolean isAboveThreshold() {
        return aboveCount >= requiredCount;
    }

    public boolean isBelowThreshold() {
        return belowCount >= requiredCount;
    }

    public boolean isStationary(){
        return zeroCount >= requiredCount;
    }


}
