package com.solnonia.vtlib.malfunction;

import android.os.Handler;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Periodically sums the duration of the recent <code>SyncWithEngineFail</code> malfunctions
 * and logs a new malfunction if it exceeds 30 minutes in a 24 hour period.
 */
public class MalSyncCheck extends MalfunctionCheck {
    /**
     * The first check runs one interval after start(); MalSyncTask then repeats it every 5
     * minutes.
     */
    static final Duration checkInterval = Duration.standardMinutes(5);
    Runnable periodicCheck = new MalSyncTask(this);
    Handler handler;
    private EldMalfunctionProvider malfunctionProvider;
    /**
     * The limit is strict: exactly 30 minutes does not trigger, 30 minutes and 1 ms does.
     */
    private static Duration malSyncLimit = Duration.standardMinutes(30);

    public MalSyncCheck(IVtAccount account, Handler handler) {
        super(account, EventType.MalSync);
        this.handler = handler;
        malfunctionProvider = new EldMalfunctionProvider(getContext());
    }

    public void start() {
        handler.postDelayed(periodicCheck, checkInterval.getMillis());
    }

    public void stop() {
        handler.removeCallbacks(periodicCheck);
    }

    @Override
    protected boolean isTriggered() {
        Duration cumulative = computeSyncDuration();
        return cumulative.isLongerThan(malSyncLimit);
    }

    // Computes the sum of all SyncWithEngineFail malfunction durations since the last
    // closed MalSync malfunction
    private Duration computeSyncDuration() {
        Long assetId = AppPreferences.getVehicleAssetId(getContext());
        // With no vehicle asset, or while a MalSync is still open, zero is returned, so no second
        // MalSync is raised.
        if (assetId == null || malfunctionProvider.hasOpenOfType(assetId, EventType.MalSync)) {
            return Duration.ZERO;
        }
        // Check all recent malfunctions of the given type since the last CLOSED malfunction
        // (in last 24 hrs) and compute accumulated duration
        EldMalfunction latestProblem = malfunctionProvider.findLatestByType(assetId, EventType.MalSync);
        DateTime lastClosedTime = null;
        DateTime now = DateTime.now();
        // The window starts at the later of 24 h ago and the end of the latest MalSync, so time
        // already counted toward a closed MalSync is not counted again. For example, a MalSync
        // that ended 3 h ago leaves a 3 h window.
        DateTime earliestTime = now.minus(Duration.standardDays(1));
        // Make sure we don't scan harder back in time than the last 24 hrs
        if (latestProblem != null && latestProblem.getEndTimestamp() != null) {
            lastClosedTime = TimeUtil.laterOf(earliestTime, latestProblem.getEndTimestamp());
        } else {
            lastClosedTime = earliestTime;
        }
        List<EldMalfunction> problems = malfunctionProvider.findByTypeInRange(EventType.SyncWithEngineFail, lastClosedTime, now, assetId);
        Duration cumulative = new Duration(0L);
        for (EldMalfunction problem : problems) {
            // A malfunction that is still open counts up to now.
            DateTime problemEnd = now;
            if (problem.getEndTimestamp() != null) problemEnd = problem.getEndTimestamp();
            Duration problemDuration = new Duration(problem.getBeginTimestamp(), problemEnd);
            // For example, fails of 20 and 15 minutes sum to 35 minutes, which exceeds the limit.
            cumulative = cumulative.plus(problemDuration);
        }
        return cumulative;
    }
}
