package com.solnonia.hoslib.calc;

import org.joda.time.Duration;

/**
 * An immutable holder of two Durations, first and second, and their difference (first - second).
 */
public class DurationPair {
    public final Duration first;
    public final Duration second;
    public final Duration difference;

    public DurationPair(Duration first, Duration second) {
        this.first = first;
        this.second = second;
        // Computed once at construction. It is negative when second is longer; for example, 8 h
        // and 10 h give -2 h.
        this.difference = first.minus(second);
    }
}
