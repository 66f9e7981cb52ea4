/*
 * Derives hours-of-service figures from an algorithm's event list: duty totals over a window,
 * cycle totals at a moment, and whether an active event's cycle reset falls inside a window.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hoslib.calc.DutyTotals;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.impl.RecordStatus;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

public class HosAlgorithmUtils {
    /**
     * Adds on-duty time to driving time as computed by DutyTotals over the whole event list for
     * these bounds; other statuses add nothing.
     */
    public static Duration getTotalDutyHoursBetween(IHosAlgorithm hosAlg, DateTime startTime, DateTime endTime) {
        DutyTotals dutyTotals = new DutyTotals(hosAlg.getHosList(), startTime, endTime);

        Duration onDutyDuration = dutyTotals.getOnDutyTime();

        Duration drivingDuration = dutyTotals.getDrivingTime();

        return onDutyDuration.plus(drivingDuration);
    }

    /**
     * Both cycle helpers run the same calculation on the daily the algorithm returns for
     * relativeTime; this one takes its second field and getCycleHoursRemaining takes difference.
     */
    public static Duration getCycleDutyHours(IHosAlgorithm hosAlg, DateTime relativeTime) {
        IDriverDaily daily = hosAlg.getDaily(relativeTime);

        return hosAlg.calcCycleDutyHours(relativeTime, daily).second;
    }

    public static Duration getCycleHoursRemaining(IHosAlgorithm hosAlg, DateTime relativeTime) {
        IDriverDaily daily = hosAlg.getDaily(relativeTime);

        return hosAlg.calcCycleDutyHours(relativeTime, daily).difference;
    }

    /**
     * Scans active events in the window in list order. The first one whose reset timestamp lies in
     * [startTime, endTime) decides the result, since Joda's Interval excludes its end. Later
     * events are not examined, and false means no active event had a reset in range.
     */
    public static boolean hasCycleResetInRange(IHosAlgorithm hosAlg, DateTime startTime, DateTime endTime) {
        List<IDriverHos> events = HosHistory.getEventsInInterval(hosAlg.getHosList(), startTime, endTime);

        for (IDriverHos hos: events) {
            if (hos.getRecordStatus() != RecordStatus.Active) continue;

            DateTime resetTime = hos.getCalc().getCycleResetTimestamp();

            if (resetTime != null) {
                // Joda throws IllegalArgumentException here if endTime is before startTime, but
                // only once a reset timestamp has been found.
                Interval interval = new Interval(startTime, endTime);

                if (interval.contains(resetTime)) return hos.isUseCycleReset();
            }
        }

        return false;
    }
}
