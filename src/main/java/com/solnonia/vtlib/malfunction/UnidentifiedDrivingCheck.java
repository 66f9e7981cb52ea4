/*
 * Once started, checks every minute for unidentified driving. It sums Driving time from the
 * asset's records returned by findActiveByAsset within the last 24 hours and raises
 * DiagUnidentified when the total exceeds 30 minutes. While such a malfunction is open, no new one
 * is raised. Instead, the open malfunction is cleared with a MalfunctionClearEvent once Driving
 * time over the last 8 days is 15 minutes or less. UnidentifiedDrivingTask runs each check on the
 * handler.
 */
package com.solnonia.vtlib.malfunction;

import android.os.Handler;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.event.MalfunctionClearEvent;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

public class UnidentifiedDrivingCheck extends MalfunctionCheck {
    static final Duration checkInterval = Duration.standardMinutes(1);
    Runnable periodicCheck = new UnidentifiedDrivingTask(this);
    Handler handler;
    private Duration unidentifiedLimit = Duration.standardMinutes(30);
    private DriverHistoryProvider driverHistoryProvider;
    private EldMalfunctionProvider malfunctionProvider;

    public UnidentifiedDrivingCheck(IVtAccount account, Handler handler) {
        super(account, EventType.DiagUnidentified);
        this.handler = handler;
        driverHistoryProvider = new DriverHistoryProvider(getContext());
        malfunctionProvider = new EldMalfunctionProvider(getContext());
    }

    public void start() {
        handler.postDelayed(periodicCheck, checkInterval.getMillis());
    }

    public void stop() {
        handler.removeCallbacks(periodicCheck);
    }

    public boolean isTriggered() {
        Long assetId = AppPreferences.getVehicleAssetId(getContext());
        if (assetId == null) return false;
        Duration total;
        // An open malfunction forces total to zero, so the limit test fails and control reaches
        // the clearing branch.
        boolean openMalfunction = malfunctionProvider.hasOpenOfType(assetId, EventType.DiagUnidentified);
        if (openMalfunction) {
            total = Duration.ZERO;
        } else {
            total = getDrivingDuration(assetId, Duration.standardHours(24));
        }
        if (total.isLongerThan(unidentifiedLimit)) {
            return true;
        } else {
            // This branch also runs when nothing is open and total is under the limit; the null
            // end-timestamp test keeps it from acting on a closed malfunction.
            EldMalfunction openMalfunctionInstance = malfunctionProvider.findLatestByType(assetId, EventType.DiagUnidentified);
            if (openMalfunctionInstance != null && openMalfunctionInstance.getEndTimestamp() == null) {
                // Clear the open malfunction once the driving time of the last 8 days is at most 15 minutes
                Duration sinceDriving = getDrivingDuration(assetId, Duration.standardDays(8));
                // isTriggered still returns false after clearing, so runCheck records no new
                // malfunction in the same pass.
                if (!sinceDriving.isLongerThan(Duration.standardMinutes(15))) {
                    new MalfunctionClearEvent(getAccount(), VbusMonitor.getLatestData(), openMalfunctionInstance).createHistory();
                }
            }
        }
        return false;
    }

    // Sums the asset's driving time that falls within the given window ending now
    private Duration getDrivingDuration(long assetId, Duration window) {
        // Each Driving record is taken to last until the next record's event time, so the list
        // must be in time order; Joda's Interval throws when an end precedes its start.
        List<IDriverHistory> driverHistoryList = driverHistoryProvider.findActiveByAsset(assetId);
        DateTime now = DateTime.now();
        DateTime start = now.minus(window);
        Interval targetInterval = new Interval(start, now);

        Duration total = new Duration(0L);
        for (int i = 0; i < driverHistoryList.size(); i++) {
            IDriverHistory thisEvent = driverHistoryList.get(i);
            if (thisEvent.getEventType() == EventType.Driving) {
                DateTime nextTimestamp;
                if (i < driverHistoryList.size() - 1) {
                    nextTimestamp = driverHistoryList.get(i + 1).getEventTime();
                } else {
                    // The last record runs until a fresh now; overlap trims anything past the
                    // window's end.
                    nextTimestamp = DateTime.now();
                }
                Interval drivingInterval = new Interval(thisEvent.getEventTime(), nextTimestamp);
                // overlap returns null for disjoint intervals, so only time inside the window
                // counts; e.g. driving from 25 h ago to 23 h ago adds 1 h to a 24 h window.
                Interval overlap = targetInterval.overlap(drivingInterval);
                if (overlap != null) {
                    total = total.plus(overlap.toDuration());
                }
            }
        }
        return total;
    }
}
