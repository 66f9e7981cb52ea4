/*
 * Detects a clock mismatch by comparing the device's current time with the time of a GPS fix and
 * raising MalTime when the gap exceeds the given threshold. Nothing is checked without a vehicle
 * asset id or while a MalTime malfunction is still open.
 */
package com.solnonia.vtlib.malfunction;

import android.location.Location;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class MalTimeCheck extends MalfunctionCheck {
    private Duration threshold;
    private Location location;
    private EldMalfunctionProvider malfunctionProvider;

    public MalTimeCheck(IVtAccount account, Location gpsLocation, Duration threshold) {
        super(account, EventType.MalTime);
        this.location = gpsLocation;
        this.threshold = threshold;
        malfunctionProvider = new EldMalfunctionProvider(getContext());
    }

    @Override
    protected boolean isTriggered() {
        DateTime currentTime = DateTime.now();
        Long assetId = AppPreferences.getVehicleAssetId(getContext());
        if (assetId == null || malfunctionProvider.hasOpenOfType(assetId, EventType.MalTime)) {
            return false;
        } else {
            DateTime gpsTime = new DateTime(location.getTime());
            // Ordering the two instants keeps the Duration non-negative whether GPS is ahead or
            // behind; e.g. device 12:00:00 and GPS 11:58:30 give 90 s, which triggers with a 60 s
            // threshold.
            Duration delta = new Duration(
                    TimeUtil.earlierOf(currentTime, gpsTime),
                    TimeUtil.laterOf(currentTime, gpsTime));
            return delta.isLongerThan(threshold);
        }
    }
}
