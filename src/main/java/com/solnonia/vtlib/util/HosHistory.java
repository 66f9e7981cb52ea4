package com.solnonia.vtlib.util;

import android.text.TextUtils;

import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IDriverViolation;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.Region;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

/**
 * Class for storing static values and methods used in HOS history calculations.
 */
public class HosHistory {

    private static final String logTag = HosHistory.class.getSimpleName();


    /**
     * Find index of HOS that is before given time.
     * @param hosList HOS history
     * @param time time
     * @return -1 for no before index.
     */
    public static int findIndexBefore(List<IDriverHos> hosList, DateTime time) {
        // Starts at the index HosCalculator.searchEndIndex gives for time and steps back toward 0.
        // Returns the nearest record with non-zero duration whose event time is strictly before
        // time, or -1 if none is found.
        int hosIndex = HosCalculator.searchEndIndex(hosList, time);

        while (hosIndex >= 0) {
            IDriverHos iHos = hosList.get(hosIndex);

            // Both tests must pass. A record starting exactly at time does not count as before it,
            // and a zero-duration record is never returned.
            if (!iHos.calcDuration().isEqual(Duration.ZERO) && iHos.getEventTime().isBefore(time)) {
                return hosIndex;
            }

            hosIndex--;
        }

        return -1;
    }


    /**
     * Find index of HOS that is after given time.
     * @param hosList HOS history
     * @param time time
     * @param allowSpillover if records that are not active are accepted too.
     * @return -1 for no after index.
     */
    public static int findIndexAfter(List<IDriverHos> hosList, DateTime time, boolean allowSpillover) {
        // Mirrors findIndexBefore but scans forward from HosCalculator.searchBeginIndex. A record
        // must be Active unless allowSpillover is set, and one starting exactly at time does not
        // count as after it.
        int hosIndex = HosCalculator.searchBeginIndex(hosList, time);

        while (hosIndex < hosList.size()) {
            IDriverHos iHos = hosList.get(hosIndex);

            if (
                !iHos.calcDuration().isEqual(Duration.ZERO) &&
                    (iHos.getRecordStatus() == RecordStatus.Active || allowSpillover) &&
                    iHos.getEventTime().isAfter(time)
                ) {

                return hosIndex;
            }

            hosIndex++;
        }

        return -1;
    }


    /**
     * Returns true if given history event is break time.
     * @param hos Hos event to check if it is break time.
     * @return true for break time.
     */
    public static boolean isBreakTime(IDriverHistory hos) {
        // Needs an OffDuty event whose note is exactly "Break Time". The match is case-sensitive,
        // and a null note gives false.
        return hos.getEventType() == EventType.OffDuty && "Break Time".equals(hos.getNote());
    }


    /**
     * Get coupled events that covers given time interval.
     *
     * @return events that overlap the interval.
     */
    public static List<IDriverHos> getEventsInInterval(List<IDriverHos> hosHistory, DateTime intervalStart,
        DateTime intervalEnd) {

        // The start and end indexes are widened across neighbouring zero-duration records so those
        // records become candidates. Each candidate is still filtered by the overlap test below.
        int startIndex = HosCalculator.searchBeginIndex(hosHistory, intervalStart);

        // 0 duration at interval start, use duration break before to make sure, that spillover is included.
        while(startIndex > 0 && hosHistory.get(startIndex).calcDuration().isEqual(Duration.ZERO)) {
            startIndex--;
        }

        // The endIndex + 1 bound keeps the widening inside the list.
        int endIndex = HosCalculator.searchEndIndex(hosHistory, intervalEnd);

        // 0 duration break after to make sure, that spillout is included.
        while(endIndex + 1 < hosHistory.size() &&
            hosHistory.get(endIndex + 1).calcDuration().isEqual(Duration.ZERO)) {

            endIndex++;
        }

        List<IDriverHos> hosList = new ArrayList<>();
        Interval interval = new Interval(intervalStart, intervalEnd);

        // subList's end is exclusive, hence endIndex + 1. Joda intervals are half-open: the start
        // instant is inside, the end instant is not.
        for (IDriverHos hos : hosHistory.subList(startIndex, endIndex + 1)) {

            // Event start in the interval?
            boolean eventStartBetween = interval.contains(hos.getEventTime());

            // Event end in the interval?
            boolean eventEndBetween =
                hos.getEndTimestamp().isAfter(interval.getStart()) &&
                    hos.getEndTimestamp().isBefore(interval.getEnd());

            // Does the event completely cover the interval?
            boolean eventCover = new Interval(hos.getEventTime(),
                hos.getEndTimestamp()).contains(interval);

            // An event is kept if it starts inside, ends strictly inside, or spans the whole
            // interval. An event that ends exactly at intervalStart passes none of the tests and
            // is dropped. The Interval constructors throw if an end precedes its start.
            if (eventStartBetween || eventEndBetween || eventCover) {
                hosList.add(hos);
            }
        }

        return hosList;
    }


    /**
     * Shows if hos history is continuous in given daily.
     * @param iDaily to check.
     * @return true if history is continuous in given daily.
     */
    public static boolean isHistoryContinuous(IVtAccount account, IDriverDaily iDaily) {
        IHosAlgorithm hosAlg = account.getHosAlg();
        DateTime dailyStart = HosCalculator.getStartOfDay(iDaily);
        DateTime dailyTomorow = dailyStart.plusDays(1);

        // The history counts as continuous when the history-begin index for the daily's start
        // equals the history-end index for the next day's start.
        return hosAlg.findHistoryBegin(dailyStart) == hosAlg.findHistoryEnd(dailyTomorow);
    }

    /**
     * Collects violations of active records that fall into the given interval.
     * @param hosList to get violations from
     * @param interval for violations.
     * @return collected violations.
     */
    public static List<IDriverViolation> collectViolations(List<IDriverHos> hosList, Interval interval) {
        // Only Active records contribute. A violation with an empty icon label, an empty tooltip
        // or a null timestamp aborts the whole call with IllegalArgumentException.
        List<IDriverViolation> violations = new ArrayList<IDriverViolation>();

        for (IDriverHos iHos : hosList) {

            if (iHos.getRecordStatus() == RecordStatus.Active) {
                for (IDriverViolation iViol : iHos.getCalc().getViolations()) {
                    if (interval.contains(iViol.getTimestamp())) {
                        violations.add(iViol);
                    }

                    if (
                    TextUtils.isEmpty(iViol.getIconLabel()) ||
                        TextUtils.isEmpty(iViol.getToolTipText()) ||
                        iViol.getTimestamp() == null) {

                        throw new IllegalArgumentException("Illegal violation error.");
                    }
                }
            }
        }

        return violations;
    }


    /**
     * Check if the previous driving day supports a reset at this point.
     *
     * @param hos The hos entry being inserted.
     * @return True if the reset off duty entry is allowed.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean hasSufficientOffDutyForReset(IHosAlgorithm hosAlg, IDriverHos hos) {
        // Off-duty-like entries return false at once, so only a non-rest entry is checked for a
        // preceding reset.
        EventType eventType = hos.getEventType();

        // Ignore if off-duty like entry
        if (
            eventType == EventType.OffDuty ||
            eventType == EventType.Sleeper ||
            eventType == EventType.WaitingAtSite ||
            eventType == EventType.PersonalUse
            ) {

            return false;
        }

        IDriverDaily iDaily = hosAlg.getDaily(hos.getEventTime());
        Duration neededReset = iDaily.getDriveLimits(hosAlg.getRegion()).getBreakDuration();
        Duration resetDuration = Duration.ZERO;
        // Sums the records before the history begin, walking backward until the first one that is
        // not OffDuty, Sleeper or WaitingAtSite. PersonalUse ends the run here. Example: 10m
        // OffDuty plus 20m Sleeper gives 30m, which meets the 30-minute break duration, while 29m
        // does not.
        int startIndex = hosAlg.findHistoryBegin(hos.getEventTime());

        // Rest duration calculation loop.
        int hosIndex;

        for (hosIndex = startIndex - 1; hosIndex >= 0; hosIndex--) {
            IDriverHos iHos = hosAlg.getHosList().get(hosIndex);

            if (
                iHos.getEventType() != EventType.OffDuty &&
                iHos.getEventType() != EventType.Sleeper &&
                iHos.getEventType() != EventType.WaitingAtSite
                ) {

                break;
            }

            Duration segmentDuration = new Duration(iHos.getEventTime(), iHos.getEndTimestamp());

            resetDuration = resetDuration.plus(segmentDuration);
        }

        // Equal durations pass, because !isShorterThan means greater than or equal.
        return !resetDuration.isShorterThan(neededReset);
    }


    /**
     * Check if the previous driving day supports a generic off-duty entry.
     *
     * @param hos The hos entry being inserted.
     * @return True if the generic off duty entry is allowed.
     */
    public static boolean hasSufficientGenericOffDuty(IHosAlgorithm hosAlg, IDriverHos hos) {
        EventType eventType = hos.getEventType();

        // Ignore if off-duty like entry
        if (
            eventType == EventType.OffDuty ||
            eventType == EventType.Sleeper ||
            eventType == EventType.WaitingAtSite ||
            eventType == EventType.PersonalUse
            ) {

            return false;
        }

        IDriverDaily iDaily = hosAlg.getDaily(hos.getEventTime());
        Duration neededReset;

        // USA takes its own off-duty duration; every other region takes the general one.
        if (hosAlg.getRegion() == Region.USA) {
            neededReset = iDaily.getDriveLimits(hosAlg.getRegion()).getShiftResetDuration();

        } else {
            neededReset = iDaily.getDriveLimits(hosAlg.getRegion()).getShiftResetDuration();
        }

        Duration resetDuration = Duration.ZERO;
        int startIndex = hosAlg.findHistoryBegin(hos.getEventTime());

        // Rest duration calculation loop.
        int hosIndex;

        // Here the run is bounded by EventType.isGenericOffDuty rather than a fixed list of types.
        for (hosIndex = startIndex - 1; hosIndex >= 0; hosIndex--) {
            IDriverHos iHos = hosAlg.getHosList().get(hosIndex);

            if (!iHos.getEventType().isGenericOffDuty()) {
                break;
            }

            Duration segmentDuration = new Duration(iHos.getEventTime(), iHos.getEndTimestamp());

            resetDuration = resetDuration.plus(segmentDuration);
        }

        return !resetDuration.isShorterThan(neededReset);
    }

    /**
     * Check if the off-duty time before this entry covers the required shift rest.
     *
     * @param hos The hos entry being inserted.
     * @return True if enough rest precedes the entry.
     */
    public static boolean hasSufficientRestForShift(IHosAlgorithm hosAlg, IDriverHos hos) {
        // Any generic off-duty entry is rejected up front.
        if (hos.getEventType().isGenericOffDuty()) {
            return false;
        }

        IDriverDaily iDaily = hosAlg.getDaily(hos.getEventTime());
        Duration neededReset;

        if (hosAlg.getRegion() == Region.USA) {
            neededReset = iDaily.getDriveLimits(hosAlg.getRegion()).getCycleResetDuration(iDaily);
        } else {
            neededReset = iDaily.getDriveLimits(hosAlg.getRegion()).getCycleResetDuration(iDaily);
        }

        Duration resetDuration = Duration.ZERO;
        int startIndex = hosAlg.findHistoryBegin(hos.getEventTime());

        // Rest duration calculation loop.
        int hosIndex;

        // Unlike hasSufficientOffDutyForReset, PersonalUse also extends the rest run here.
        for (hosIndex = startIndex - 1; hosIndex >= 0; hosIndex--) {
            IDriverHos iHos = hosAlg.getHosList().get(hosIndex);

            if (
                iHos.getEventType() != EventType.OffDuty &&
                iHos.getEventType() != EventType.Sleeper &&
                iHos.getEventType() != EventType.WaitingAtSite &&
                iHos.getEventType() != EventType.PersonalUse
                ) {

                break;
            }

            Duration segmentDuration = new Duration(iHos.getEventTime(), iHos.getEndTimestamp());

            resetDuration = resetDuration.plus(segmentDuration);
        }

        return !resetDuration.isShorterThan(neededReset);
    }


    /**
     * Get active version of HOS record by UUID or null.
     * @param hos to get active version.
     * @return active version or null.
     */
    public static IDriverHos getActiveVersion(IHosAlgorithm hosAlg, IDriverHos hos) {
        // Scans from the end, so the Active revision nearest the end of the list wins. Returns
        // null when no revision is Active.
        List<IDriverHos> hosRevisions = hosAlg.getHistoryByUuid(hos.getUuid());

        for(int i = hosRevisions.size() - 1; i >= 0; i--) {

            if (hosRevisions.get(i).getRecordStatus() == RecordStatus.Active) {
                return hosRevisions.get(i);
            }
        }

        return null;
    }


    /**
     * Get list of all inactive versions for given HOS record.
     * @param iHos to get inactive versions for.
     * @return list of all inactive versions for given HOS record.
     */
    public static List<IDriverHos> getInactiveVersions(IHosAlgorithm hosAlg, IDriverHos iHos) {
        List<IDriverHos> hosRevisions = hosAlg.getHistoryByUuid(iHos.getUuid());
        List<IDriverHos> inactiveVersions = new ArrayList<>();

        for(int i = 0; i < hosRevisions.size(); i++) {
            IDriverHos hos = hosRevisions.get(i);

            // Leaves out every Active revision and the passed record itself, compared with equals.
            if (hos.getRecordStatus() != RecordStatus.Active && !hos.equals(iHos)) {
                inactiveVersions.add(hosRevisions.get(i));
            }
        }

        return inactiveVersions;
    }
}
