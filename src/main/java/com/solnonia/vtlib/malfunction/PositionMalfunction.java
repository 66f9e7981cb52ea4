package com.solnonia.vtlib.malfunction;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.event.MalfunctionEvent;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Records GpsNoFix intervals while the vehicle moves faster than the threshold, and writes a
 * MalPos event once enough no-fix time has built up since the last MalPos ended.
 */
public class PositionMalfunction extends MalfunctionCheck {

    private double threshold;
    private Duration minDuration;
    private double speed;
    private DateTime beginTime;
    private EldMalfunctionProvider dao;
    /**
     * This field initializer runs right after the superclass constructor, so the asset id is read
     * once per instance. The helpers below read it again on each call.
     */
    private Long assetId = AppPreferences.getVehicleAssetId(getContext());


    public PositionMalfunction(IVtAccount account, double threshold, Duration minDuration, double speed, DateTime beginTime) {
        super(account, EventType.MalPos);
        this.threshold = threshold;
        this.minDuration = minDuration;
        this.speed = speed;
        this.beginTime = beginTime;

        dao = new EldMalfunctionProvider(getContext());
    }


    @Override
    public boolean runCheck() {

        // With no vehicle bus device enabled, the check never fires and nothing is recorded.
        if(!AppPreferences.isVbusDeviceEnabled(getContext())) {
            return false;
        }
        return isTriggered();
    }

    @Override
    protected boolean isTriggered() {

        // At or below the speed threshold, no no-fix time is recorded and the check reports false.
        if (speed <= threshold) {
            return false;

        } else {
            //no fix malfunction.
            EldMalfunction openMalfunction = dao.findByAssetTypeTime(assetId, EventType.GpsNoFix, beginTime);
            // The first call for a given beginTime inserts a GpsNoFix record running from
            // beginTime to now. Later calls with the same beginTime move that record's end to now,
            // so one record grows instead of many being added.
            if(openMalfunction == null) {
                startNoFixMalfunction();
            } else {
                endMalfunction(openMalfunction);
            }

            Duration noFixDuration = computeNoFixDuration();
            // isLongerThan is strict, so a duration exactly equal to minDuration does not write a
            // MalPos event.
            if(noFixDuration.isLongerThan(minDuration)) {
                MalfunctionEvent malPos = new MalfunctionEvent(getAccount(), VbusMonitor.getLatestData(), EventType.MalPos);
                malPos.createHistory();
            }

            // Any speed above the threshold returns true, whether or not a MalPos event was
            // written.
            return true;
        }
    }

    /**
     * Records a no fix malfunction lasting from the begin time until now.
     */
    private void startNoFixMalfunction() {

        EldMalfunction.Builder malfunctionBuilder = new EldMalfunction.Builder();

        // If no vehicle is set, nothing is inserted.
        Long assetId = AppPreferences.getVehicleAssetId(getContext());
        if (assetId != null) {
            malfunctionBuilder.assetId(assetId);
            malfunctionBuilder.beginTimestamp(beginTime);
            malfunctionBuilder.eventType(EventType.GpsNoFix);
            malfunctionBuilder.endTimestamp(DateTime.now());
            malfunctionBuilder.userId(getUserPrefs().getUserId());

            dao.insert2(malfunctionBuilder.build());
        }
    }

    /**
     * Updates given malfunction so that the end timestamp now.
     *
     * @param eldMalfunction malfunction to be updated
     */
    private void endMalfunction(EldMalfunction eldMalfunction) {

        EldMalfunction.Builder malfunctionBuilder = new EldMalfunction.Builder(eldMalfunction);
        malfunctionBuilder.endTimestamp(DateTime.now());

        dao.update2(malfunctionBuilder.build());
    }

    /**
     * Compute duration of no fix since the end of the last mal pos malfunction, limited to the last 24 hours.
     * Zero if no vehicle is set or a mal pos malfunction is still open.
     *
     * @return duration without fix.
     */
    private Duration computeNoFixDuration() {
        final DateTime now = DateTime.now();
        Duration result;

        Long assetId = AppPreferences.getVehicleAssetId(getContext());
        if (assetId != null && !dao.hasOpenOfType(assetId, EventType.MalPos)) {

            EldMalfunction lastMal = dao.findLatestByType(assetId, EventType.MalPos);
            DateTime limitTime = now.minus(Duration.standardDays(1));

            DateTime startTime;
            // The window starts at the later of 24 hours ago and the last MalPos end. For example,
            // a MalPos that ended 3 hours ago limits the window to 3 hours, while one that ended 2
            // days ago leaves the full 24 hours.
            if (lastMal != null && lastMal.getEndTimestamp() != null) {
                // Some portion of what we are interested will be included in the last MalPos
                startTime = TimeUtil.laterOf(limitTime, lastMal.getEndTimestamp());
            } else {
                // Everything back to limitTime must be included in this calc
                startTime = limitTime;
            }
            List<EldMalfunction> mals = dao.findByTypeInRange(EventType.GpsNoFix, startTime, now, assetId);
            result = new Duration(0);
            for (EldMalfunction m : mals) {
                // An interval with no end counts up to now. Each interval adds its full length
                // from its own begin timestamp.
                DateTime endT = (m.getEndTimestamp() != null ? m.getEndTimestamp() : now);
                Duration fixDur = new Duration(m.getBeginTimestamp(), endT);
                result = result.plus(fixDur);
            }
        } else {
            result = Duration.ZERO;
        }

        return result;
    }

}
