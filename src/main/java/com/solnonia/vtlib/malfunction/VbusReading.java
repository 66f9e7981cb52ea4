/*
 * Pairs one VBUS sensor's last update time with the sync time it is compared against; isStale
 * reports whether that gap exceeds VbusSyncCheck.staleThreshold.
 */
package com.solnonia.vtlib.malfunction;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Manages a specific reading's start of stale state
 */
class VbusReading {
    private DateTime startTime;
    private DateTime endTime;
    private String sensorName;

    VbusReading(DateTime startTime, DateTime endTime, String sensorName) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.sensorName = sensorName;
    }

    final boolean isStale() {
        Duration delta = new Duration(startTime, endTime);
        // isLongerThan is strict, so a gap of exactly five seconds is not stale.
        return delta.isLongerThan(VbusSyncCheck.staleThreshold);
    }

    final DateTime getStartTime() {
        return startTime;
    }
}
