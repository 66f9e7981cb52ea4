/*
 * Evaluates hours-of-service state over a driver's list of hos spans. It finds spans by UUID, by
 * id or by day, maps times to local dates and day starts, and runs driving rules. It computes
 * cycle, shift, break and reset figures as DurationPairs at a check time, and returns the daily
 * for a history, a date-time or a local date.
 */
package com.solnonia.hoslib.model;

import com.solnonia.hoslib.calc.DurationPair;
import com.solnonia.hoslib.model.impl.Region;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public interface IHosAlgorithm
{
     IDriverHos getLastHos();

     IDriverHos getLastHosDuty();

     List<IDriverHos> getHosList();

     IUserPreferences getUserPrefs();

     Region getRegion();

     List<IDriverHos> getHistoryByUuid(final UUID uuid);

     IDriverHos getHistoryById(final long id);

     /**
      * findHistoryBegin and findHistoryEnd return int positions for a day.
      */
     int findHistoryBegin(final DateTime day);

     int findHistoryEnd(final DateTime day);

     LocalDate toLocalDate(final DateTime dateTime);

     DateTime toStartOfDayDateTime(final DateTime dateTime);

     /**
      * Rules run on two triggers: once per minute with the current span, or from a position after
      * history events change.
      */
     void runDrivingRulesOncePerMinute(final DateTime time, final IDriverHos currentHistory);

     void runDrivingRulesWhenHistoryEventsChange(final int index);

     /**
      * Cycle and shift figures also take the daily counters; break and reset figures need only the
      * check time.
      */
     DurationPair calcCycleDutyHours(final DateTime checkTime, final IDriverDaily dailyCounters);

     DurationPair calcShiftDriveHours(final DateTime checkTime, final IDriverDaily dailyCounters);

     DurationPair calcShiftElapsedHours(final DateTime checkTime, final IDriverDaily dailyCounters);

     DurationPair calcBreakTime(final DateTime checkTime);

     DurationPair calcCycleResetComplete(final DateTime checkTime);

     DurationPair calcShiftResetComplete(final DateTime checkTime);

     /**
      * Three overloads find the daily by history, by date-time or by local date.
      */
     IDriverDaily getDaily(final IDriverHistory history);

     IDriverDaily getDaily(final DateTime dateTimeForOnCalendar);

     IDriverDaily getDaily(final LocalDate localDate);

     DurationPair calcUntilUsa30MinuteBreak(final DateTime checkTime);

     void updateWhenTimeAdvances(final DateTime newTimestamp);
}
