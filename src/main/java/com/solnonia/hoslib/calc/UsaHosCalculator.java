package com.solnonia.hoslib.calc;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverDailyCache;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IDrivingRule;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.impl.Calc;
import com.solnonia.hoslib.model.impl.Cargo;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.hoslib.rule.HosRules;
import com.solnonia.hoslib.rule.usa.BreakDriveHoursRule;
import com.solnonia.hoslib.rule.usa.CycleDutyHoursRule;
import com.solnonia.hoslib.rule.usa.ShiftDriveHoursRule;
import com.solnonia.hoslib.rule.usa.ShiftElapsedHoursRule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

/**
 * US hours-of-service calculator. It writes break, shift and cycle reset times onto the off-duty
 * events via setCalc, and the shift and cycle totals are computed from the event list.
 */
public class UsaHosCalculator extends HosCalculator {

  /**
   * Starts at the epoch, so the first call with any later time triggers a recompute.
   */
  private DateTime lastUpdateTime = new DateTime(0);

  private final int zeroIndex = 0;
  private final int oneIndex = 1;

  public UsaHosCalculator(IUserPreferences userPreferences, IDriverDailyCache driverDailyCache, List<IDriverHos> hosList) {
    super(userPreferences, driverDailyCache, hosList, Region.USA);
  }

  @Override
  protected IDrivingRule[] createDrivingRules(IUserPreferences userPreferences) {
    // The trailing numbers record each rule's position in the returned array.
    return new IDrivingRule[] {
      new BreakDriveHoursRule(this), //0
      new ShiftDriveHoursRule(this), //1
      new ShiftElapsedHoursRule(this),//2
      new CycleDutyHoursRule(this)//3
    };
  }

  @Override
  protected void initialize() {
    // This recomputes from the epoch first. The second call only recomputes when now is later than
    // lastUpdateTime.
    applyResetTimestamps(new DateTime(0));
    updateWhenTimeAdvances(DateTime.now());
  }

  @Override
  public void updateWhenTimeAdvances(DateTime dateTime) {
    // Only times later than the last update trigger a recompute. Equal or earlier times are
    // ignored.
    if (dateTime.isAfter(lastUpdateTime)) {
      lastUpdateTime = dateTime;
      applyResetTimestamps(dateTime);
    }
  }

  /**
   * Walks from findHistoryBegin(newTime) to the end of the list. Each run of consecutive off-duty,
   * Sleeper or WaitingAtSite events with non-zero duration is one span, and every event in it gets
   * a new Calc. A reset time stays null until the span reaches the required length and is then
   * kept for the rest of the span. Zero-duration events inside a span are skipped and do not end
   * it.
   */
  private void applyResetTimestamps(DateTime newTime) {
    int i = findHistoryBegin(newTime);

    // Time at which the current off-duty span completes a break.
    DateTime breakReset;
    // Time at which the current off-duty span completes a shift reset.
    DateTime shiftReset;
    // Time at which the current off-duty span completes a cycle reset.
    DateTime cycleReset;

    // The inner loop shares i. After it stops on a non-off-duty event, the i++ here steps past
    // that event.
    for (; i < getHosList().size(); i++) {
      IDriverHos startHos = getHosList().get(i);

      if (startHos.calcDuration().isEqual(Duration.ZERO)) {
        continue;
      }

      EventType eventType = startHos.getEventType();

      // we only care about continuous OFF duty chunks
      if (!(eventType.isOffDutyType() || eventType == EventType.Sleeper || eventType == EventType.WaitingAtSite)) {
        continue;
      }

      DateTime beginTimespanTime = startHos.getEventTime();
      IDriverDaily daily = getDaily(startHos);
      Duration minUS30MinuteBreak = daily.getDriveLimits(Region.USA).getBreakDuration();
      Duration minUS34HourOrLongerRest = daily.getDriveLimits(Region.USA).getCycleResetDuration(daily);
      Duration minUS10HourOrLongerGapSleeperBerth = daily.getDriveLimits(Region.USA).getShiftResetDuration();

      breakReset = null;
      shiftReset = null;
      cycleReset = null;

      // look forward in the list for the end of this time span (get objects and index in one step)
      for (; i < getHosList().size(); i++) {
        IDriverHos hos = getHosList().get(i);
        eventType = hos.getEventType();


        if (hos.calcDuration().isEqual(Duration.ZERO)) { continue; }

        if (!(eventType.isOffDutyType() || hos.getEventType() == EventType.Sleeper || hos.getEventType() == EventType.WaitingAtSite)) {
          break;
        }

        // This is measured from the start of the span to the end of the current event, not the
        // event's own length.
        Duration timespanDuration = new Interval(beginTimespanTime, hos.getEndTimestamp()).toDuration();

        // find shift reset
        if (shiftReset == null) {
          if (!timespanDuration.isShorterThan(minUS10HourOrLongerGapSleeperBerth)) {
            DateTime potentialShiftReset = beginTimespanTime.plus(minUS10HourOrLongerGapSleeperBerth);
            // The reset is assigned to the event during which it falls. Example: with a 10-hour
            // shift reset, the span starts 20:00, Sleeper runs 20:00-02:00 and Off runs
            // 02:00-08:00. The first event reaches only 6h, so it stays null. The second reaches
            // 12h, and 06:00 is not before 02:00, so shiftReset is 06:00.
            if (!potentialShiftReset.isBefore(hos.getEventTime())) {
              shiftReset = potentialShiftReset;
            }
          }
        }

        // find cycle reset
        if (cycleReset == null) {
          if (!timespanDuration.isShorterThan(minUS34HourOrLongerRest)) {
            DateTime potentialCycleReset = beginTimespanTime.plus(minUS34HourOrLongerRest);
            if (!potentialCycleReset.isBefore(hos.getEventTime())) {
              cycleReset = potentialCycleReset;
            }
          }
        }

        // find break reset
        if (breakReset == null) {
          if (!timespanDuration.isShorterThan(minUS30MinuteBreak)) {
            DateTime potentialBreakReset = beginTimespanTime.plus(minUS30MinuteBreak);
            if (!potentialBreakReset.isBefore(hos.getEventTime())) {
              breakReset = potentialBreakReset;
            }
          }
        }

        // store the reset times on the event
        Calc.Builder newCalcBuilder = new Calc.Builder();

        newCalcBuilder.breakResetTimestamp(breakReset);
        newCalcBuilder.cycleResetTimestamp(cycleReset);
        newCalcBuilder.shiftResetTimestamp(shiftReset);

        // Earlier events of the span keep the resets that were still null when they were
        // processed.
        hos.setCalc(newCalcBuilder.build());
      }
    }
  }

  /**
   * Find runs of off-duty events that qualify as sleeper-split breaks.
   *
   * @param beginTime current time.
   * @return A Map of {@link com.solnonia.hoslib.model.IDriverHos} and {@link com.solnonia.hoslib.calc.SleeperBreak}
   * pairs, set for the first event of each qualifying off-duty span. The break holds the break type and the total
   * off-duty duration of the span.
   */
  private Map<IDriverHos, SleeperBreak> findSleeperSplits(DateTime beginTime) {

    // Keys are the first event of each span. The scan starts at the current shift's start index,
    // so only breaks within this shift are found.
    Map<IDriverHos, SleeperBreak> res = new HashMap<>();

    int i = findShiftStartIndex(beginTime);

    while (i < getHosList().size()) {

      IDriverHos startHos = getHosList().get(i);

      if (startHos.calcDuration().isEqual(Duration.ZERO)) { i++; continue; }

      EventType eventType = startHos.getEventType();

      if (!(eventType == EventType.Sleeper) && !(eventType.isOffDutyType()) && !(eventType == EventType.WaitingAtSite)) {
        i++; continue;
      }

      // hours total up the continuous OFF duty time, do not depend on the pre-calc'd time as data may have changed
      Duration spanHours = sumOffDutyDuration(i, beginTime);

      // Only the first event of the span counts here, clipped to beginTime. spanHours covers the
      // whole span.
      Duration clickedDuration = new Duration(startHos.getEventTime(), TimeUtil.earlierOf(startHos.getEndTimestamp(), beginTime));

      // found 10 or more hours
      if (!spanHours.isShorterThan(TimeUtil.tenHours)) {
        // a full reset is no split, just skip the span
        i = skipOffDutyForward(i);
      }

      // a long enough single Sleeper event is the 8-hour part of a split, otherwise a span of at least 2 hours
      // is a 2-hour part
      else if (eventType == EventType.Sleeper && !clickedDuration.isShorterThan(TimeUtil.eightHours)) {
        i = skipOffDutyForward(i);
        // A span is only recorded when a non-off-duty event follows it.
        if (i < getHosList().size()) {
          res.put(startHos, new SleeperBreak(this, SleeperBreakType.Hour8_Sleeper, spanHours));
        }
      } else {
        // The 2-hour part needs the first event of the span to be under 10 hours.
        if (!spanHours.isShorterThan(TimeUtil.twoHours) && clickedDuration.isShorterThan(TimeUtil.tenHours)) {
          i = skipOffDutyForward(i);
          if (i < getHosList().size()) {
            res.put(startHos, new SleeperBreak(this, SleeperBreakType.Hour2_Sleeper, spanHours));
          }
        }
        // A WaitingAtSite span of at least 2 hours is recorded as a 2-hour part, even when its
        // first event reaches 10 hours.
        if (eventType == EventType.WaitingAtSite && !spanHours.isShorterThan(TimeUtil.twoHours)) {
          i = skipOffDutyForward(i);
          if (i < getHosList().size()) {
            res.put(startHos, new SleeperBreak(this, SleeperBreakType.Hour2_Sleeper, spanHours));
          }
        }
      }

      // After a skip, i is on the first non-off-duty event and this steps past it. Otherwise it
      // moves to the next event.
      i++;
    }

    return res;
  }

  /**
   * Computes the duration for consecutively off-duty events.
   *
   * @param index object index.
   * @param currentTime computed time.
   *
   * @return Duration object for all consecutive off duty events.
   */
  private Duration sumOffDutyDuration(int index, DateTime currentTime) {

    // seek back to the event before the off-duty span
    while (index > 0 && getHosList().get(index).getEventType().isGenericOffDuty()) {
      // Stops at index 0. If the span starts there, that first event is not summed, because
      // summing begins after the stop index.
      index--;
    }

    Duration res = Duration.ZERO;

    // go forward again, along the same chunk but only add up off-duty events
    for (int i2 = index + 1; i2 < getHosList().size(); i2++) {

      IDriverHos beforeCurrentHos = getHosList().get(i2);

      if (!beforeCurrentHos.getEventType().isGenericOffDuty()) {
        break;
      }

      // This adds every event of the span, including ones before the index passed in, each
      // measured with calcDuration(currentTime).
      res = res.plus(beforeCurrentHos.calcDuration(currentTime));
    }

    return res;
  }

  /**
   * Seek forward past consecutive OFF duty entries and return the index of the first event that is not off duty.
   *
   * @param offDutyFirstIndex object index.
   * @return Index of the first event that is not off duty, or the list size.
   */
  private int skipOffDutyForward(int offDutyFirstIndex) {
    int i = offDutyFirstIndex;

    // Returns the list size when the span runs to the end of the list.
    while (i < getHosList().size() && getHosList().get(i).getEventType().isGenericOffDuty()) {
      i++;
    }

    return i;
  }

  @Override
  public DurationPair calcCycleDutyHours(DateTime currentTime, IDriverDaily driverDaily) {

    // Total hours for the current cycle.
    Duration cycleHoursTotal;
    // Cycle hours limit.
    Duration cycleHoursMax = driverDaily.getDriveLimits(Region.USA).getCycleDutyLimit();
    // Length of the cycle in days.
    int cycleIndex = driverDaily.getDriveLimits(Region.USA).getCyclePeriod().getDays();
    // Current cycle start timestamp.
    DateTime cycleStartTimestamp;

    // At exactly midnight the window is cycleIndex full days. Otherwise today counts as one of the
    // days. Example with 8 days: at 14:00 on day D the start is midnight of D-7. At midnight of D
    // the start is D-8.
    if (toStartOfDayDateTime(currentTime).isEqual(currentTime)) {
      cycleStartTimestamp = toStartOfDayDateTime(currentTime).minusDays(cycleIndex);
    } else {
      cycleStartTimestamp = toStartOfDayDateTime(currentTime).minusDays(cycleIndex - 1);
    }

    // Define the last time the cycle was reset.
    cycleStartTimestamp = TimeUtil.laterOf(cycleStartTimestamp, findCycleResetTimestamp(currentTime));

    Interval cycleInterval = new Interval(cycleStartTimestamp, currentTime);

    cycleHoursTotal = Duration.ZERO;

    int historyIndex = findCycleResetIndex(currentTime);
    int historyLast = findHistoryEnd(currentTime);

    for (int i = historyLast; i >= historyIndex; i--) {
      IDriverHos hos = getHosList().get(i);

      if (hos.getEventType() == EventType.Driving || hos.getEventType().isOnDutyType()) {
        Interval eventInterval = new Interval(hos.getEventTime(), hos.getEndTimestamp());

        // Only the part of each event inside the window is counted. overlap returns null when they
        // do not meet.
        eventInterval = cycleInterval.overlap(eventInterval);

        if (eventInterval != null) {
          cycleHoursTotal = cycleHoursTotal.plus(eventInterval.toDuration());
        }
      }
    }

    return new DurationPair(cycleHoursMax, cycleHoursTotal);
  }

  protected int findCycleResetIndex(DateTime currentTime) {
    int i = findHistoryBegin(currentTime);

    Duration requiredRestHours;
    IDriverDaily daily = getDaily(currentTime);
    requiredRestHours = daily.getDriveLimits(Region.USA).getCycleResetDuration(daily);
    boolean exception2Restperiods = HosException.isTwoRestPeriodsBtw1amAnd5am(daily);

    HosException.is168HourRule(daily);

    while (i >= zeroIndex) {
      IDriverHos hos = getHosList().get(i);

      EventType eventType = hos.getEventType();

      if (eventType == EventType.Driving || eventType.isOnDutyType()) {
        int k = i - 1;
        // The cycle reset could be the end timestamp of the last off-duty status before the on-duty status.
        // If we keep looping we might find a closer start of cycle reset and decrease the total cycle time wrongly.
        DateTime endTimestamp = hos.getEventTime();
        IDriverHos offDuty = getHosList().get(k);

        // Search for all consecutive off-duty statuses.
        while (offDuty.getEventType().isGenericOffDuty()) {
          // Each step back moves the start earlier, so the interval grows to cover the whole run
          // up to this on-duty event.
          Interval interval = new Interval(offDuty.getEventTime(), endTimestamp);
          // Any off-duty span shorter than the required rest is not considered for cycle reset.
          if (interval.toDuration().isShorterThan(requiredRestHours)) {
            offDuty = getHosList().get(--k);
            continue;
          }

          // Only statuses that allow a cycle reset count.
          if (!offDuty.isUseCycleReset()) {
            offDuty = getHosList().get(--k);
            continue;
          }

          // with the two rest periods exception the rest must cover two 1am-5am windows
          if (exception2Restperiods && !isRestWindowCovered(interval)) {
            offDuty = getHosList().get(--k);
            continue;
          }

          // A qualifying rest before this on-duty status resets the cycle.
          return i;
        }
      }
      i--;
    }

    return 0;
  }

  /**
   * Returns the latest stored cycle reset at or before currentTime on an event that allows cycle
   * reset. Returns the epoch if none is found.
   */
  private DateTime findCycleResetTimestamp(DateTime currentTime) {

    DateTime cycleResetTimestamp;

    int i = findHistoryEnd(currentTime);

    while (i >= zeroIndex) {
      cycleResetTimestamp = getHosList().get(i).getCalc().getCycleResetTimestamp();

      boolean isTimestampBeforeOrCurrentTime =
        cycleResetTimestamp != null && !cycleResetTimestamp.isAfter(currentTime);
      if (isTimestampBeforeOrCurrentTime && getHosList().get(i).isUseCycleReset()) {
        return cycleResetTimestamp;
      }

      i--;
    }

    return new DateTime(0);

  }

  /**
   * The windows are taken on the start's day in the start's time zone. Example: a rest starting
   * Monday 22:00 needs Tuesday 01:00-05:00 and Wednesday 01:00-05:00, so it must last until at
   * least Wednesday 05:00.
   */
  private boolean isRestWindowCovered(Interval restInterval) {
    // The rest must cover two consecutive 1am-5am windows.
    Interval term1IntervalNext23 = null;
    Interval term1IntervalNext45 = null;
    DateTime dailyStartTimeZTerminalTimeZone = restInterval.getStart().withTimeAtStartOfDay();
    DateTime oneAm = dailyStartTimeZTerminalTimeZone.plusHours(1);
    DateTime fiveAm = dailyStartTimeZTerminalTimeZone.plusHours(5);

    if (restInterval.getStart().isBefore(oneAm) || restInterval.getStart().isEqual(oneAm)) {
      //interval starts at or before 1am, so the 2 rest intervals are 1-5am and next day 1-5am
      term1IntervalNext23 = new Interval(oneAm, fiveAm);
      DateTime oneAmD2 = term1IntervalNext23.getStart().plusDays(1);
      DateTime fiveAmD2 = term1IntervalNext23.getEnd().plusDays(1);
      term1IntervalNext45 = new Interval(oneAmD2, fiveAmD2);
    } else {
      // interval starts after 1am, so the 2 rest intervals are 1-5am next day and 1-5am two days from now.
      term1IntervalNext23 = new Interval(dailyStartTimeZTerminalTimeZone.plusDays(1).plusHours(1),
        dailyStartTimeZTerminalTimeZone.plusDays(1).plusHours(5));
      term1IntervalNext45 = new Interval(dailyStartTimeZTerminalTimeZone.plusDays(2).plusHours(1),
        dailyStartTimeZTerminalTimeZone.plusDays(2).plusHours(5));
    }
    return restInterval.contains(term1IntervalNext23) && restInterval.contains(term1IntervalNext45);
  }

  /**
   * Returns the current shift drive hours total.
   *
   * @param currentTime object state time.
   * @param daily object.
   * @return Object with duration limit and current duration.
   */
  @Override
  public DurationPair calcShiftDriveHours(DateTime currentTime, IDriverDaily daily) {

    // Total maximum shift drive limit.
    Duration shiftMax = daily.getDriveLimits(Region.USA).getShiftDriveLimit(daily);
    Duration shiftTotal;

    // Computed totals, drive duration is actually computed.
    Duration[] res;

    // Property cargo uses the split-aware totals. Index 0 of the result is drive time and index 1
    // is duty time.
    if (daily.getCargo() == Cargo.PROPERTY) {
      res = computePropertyShiftTotals(currentTime);
    } else {
      res = computeShiftTotals(currentTime);
    }

    shiftTotal = res[0];

    return new DurationPair(shiftMax, shiftTotal);
  }

  /**
   * Returns the current shift elapsed hours total.
   *
   * @param currentTime object state time.
   * @param daily object.
   * @return Object with duration limit and current duration.
   */
  @Override
  public DurationPair calcShiftElapsedHours(DateTime currentTime, IDriverDaily daily) {

    // Total maximum shift elapsed limit.
    Duration shiftMax = daily.getDriveLimits(Region.USA).getShiftElapsedLimit(daily);
    Duration shiftTotal;

    // Computed totals, duty duration is actually computed.
    Duration[] res;

    if (daily.getCargo() == Cargo.PROPERTY) {
      res = computePropertyShiftTotals(currentTime);
    } else {
      res = computeShiftTotals(currentTime);
    }

    // Both totals are recomputed in full; this method uses only the duty total.
    shiftTotal = res[1];

    return new DurationPair(shiftMax, shiftTotal);
  }

  /**
   * Computes the shift totals for property-carrying drivers, taking sleeper splits into account.
   *
   * @param currentTime object state time.
   * @return Duration array containing shift drive and duty totals.
   */
  private Duration[] computePropertyShiftTotals(DateTime currentTime) {

    // Both totals are zero unless resetPair.difference is positive.
    DurationPair resetPair = calcShiftResetComplete(currentTime);

    // check if shiftResetComplete
    if (resetPair.difference.isLongerThan(Duration.ZERO)) {
      Duration propertyShiftDriveHoursTotal = Duration.ZERO;
      Duration propertyShiftDutyHoursTotal = Duration.ZERO;

      Duration accumDrive = Duration.ZERO;
      Duration accumDuty = Duration.ZERO;
      Map<IDriverHos, SleeperBreak> sleeperSplits = findSleeperSplits(currentTime);

      int i = findShiftStartIndex(currentTime);

      IDriverHos previousHos = null;
      Duration accumDrive2StepsAgo = Duration.ZERO;
      Duration accumDuty2StepsAgo = Duration.ZERO;

      while (i < getHosList().size()) {

        IDriverHos hos = getHosList().get(i);

        IDriverDaily daily = getDaily(hos);

        // The exceptions are read per event from that event's daily.
        boolean isOilFiledException = HosRules.isOilFieldException(daily);
        boolean isAlaskaCycle = HosRules.isAlaskaCycle(daily);

        if (hos.calcDuration().isEqual(Duration.ZERO)) {
          i++;
          continue;
        }

        // Events starting at or after currentTime end the walk.
        if (hos.getEventTime().isBefore(currentTime)) {
          // this next block corrects the Property Shift Driving Hours calculation when sleeper splits are taken
          final SleeperBreak hos1MaybeSleeperBreak = sleeperSplits.get(hos);
          if (hos1MaybeSleeperBreak != null) {
            // Compare this break with the previous one to decide how the totals are adjusted, then skip the
            // off-duty span of this break.

            SleeperBreak hos2 = sleeperSplits.get(previousHos);

            SleeperBreakType hos1BreakType = null;
            Duration hos1Duration = null;
            // The names are crossed. hos1BreakType and hos1Duration come from the previous break
            // (hos2). hos2BreakType and hos2Duration come from the current one.
            if (hos2 != null) {
              hos1BreakType = hos2.type;
              hos1Duration = hos2.duration;
            }

            SleeperBreakType hos2BreakType = null;
            Duration hos2Duration = null;
            if (hos1MaybeSleeperBreak != null) {
              hos2BreakType = hos1MaybeSleeperBreak.type;
              hos2Duration = hos1MaybeSleeperBreak.duration;
            }

            Duration hourHours10 = Duration.standardHours(10);

            accumDrive = propertyShiftDriveHoursTotal;
            accumDuty = propertyShiftDutyHoursTotal;

            // no previous break
            if (hos2 == null && hos1MaybeSleeperBreak != null) {
              // a 2-hour break without a preceding break counts as duty time
              if (hos2BreakType == SleeperBreakType.Hour2_Sleeper) {
                // A 2-hour break with no earlier break is added to the duty total, except with the
                // oil field exception or the Alaska cycle.
                accumDuty = propertyShiftDutyHoursTotal.plus(hos2Duration);

                if (isOilFiledException || isAlaskaCycle) {
                  accumDuty = accumDuty.minus(hos2Duration);
                }
              }
            } else if (hos2 != null && hos1MaybeSleeperBreak != null) {
              if (hos1BreakType == SleeperBreakType.Hour2_Sleeper
                && hos2BreakType == SleeperBreakType.Hour8_Sleeper
                || hos1BreakType == SleeperBreakType.Hour8_Sleeper
                && hos2BreakType == SleeperBreakType.Hour2_Sleeper
                || hos1BreakType == SleeperBreakType.Hour8_Sleeper
                && hos2BreakType == SleeperBreakType.Hour8_Sleeper) {
                // a completed split: only the time after the previous break counts.
                accumDrive = propertyShiftDriveHoursTotal.minus(accumDrive2StepsAgo);
                // Example: drive 5h, then an 8h Sleeper (no change, 2StepsAgo becomes 5), then
                // drive 4h (total 9), then a 2h break. This 8+2 pair gives 9 - 5 = 4h of driving.
                accumDuty = propertyShiftDutyHoursTotal.minus(accumDuty2StepsAgo);
              } else if (isOilFiledException
                && hos1BreakType == SleeperBreakType.Hour2_Sleeper
                && hos2BreakType == SleeperBreakType.Hour2_Sleeper) {

                if (!hos2Duration.plus(hos1Duration).isShorterThan(hourHours10)) {
                  // Oil field split of two 2-hour breaks: only the time after the previous break counts.
                  accumDrive = propertyShiftDriveHoursTotal.minus(accumDrive2StepsAgo);
                  accumDuty = propertyShiftDutyHoursTotal.minus(accumDuty2StepsAgo);
                }
              }
            }

            // the totals before this break become the previous step
            accumDrive2StepsAgo = propertyShiftDriveHoursTotal;
            accumDuty2StepsAgo = propertyShiftDutyHoursTotal;

            propertyShiftDriveHoursTotal = accumDrive;
            propertyShiftDutyHoursTotal = accumDuty;

            previousHos = hos;

            // skip ahead through OFF-duty entries
            i = skipOffDutyForward(i);

            // correct it
            i--;
          } else {

            // time of this event up to the current time
            Duration newHours = hos.calcDuration(currentTime);

            // Off-duty time outside a recorded split stays in the duty total, except where removed
            // below.
            propertyShiftDutyHoursTotal = propertyShiftDutyHoursTotal.plus(newHours);

            if (hos.getEventType() == EventType.Driving) {
              propertyShiftDriveHoursTotal = propertyShiftDriveHoursTotal.plus(newHours);
            }

            if (isOilFiledException) {
              if (hos.getEventType() == EventType.WaitingAtSite) {
                propertyShiftDutyHoursTotal = propertyShiftDutyHoursTotal.minus(newHours);
              }
            }

            // with the Alaska cycle OFF-duty time does not count as duty time
            if (isAlaskaCycle && hos.getEventType().isGenericOffDuty()) {
              propertyShiftDutyHoursTotal = propertyShiftDutyHoursTotal.minus(newHours);
            }
          }
        } else {
          break;
        }

        i++;
      }

      return new Duration[] {propertyShiftDriveHoursTotal, propertyShiftDutyHoursTotal};
    } else {
      return new Duration[] {Duration.ZERO, Duration.ZERO};
    }
  }

  /**
   * Computes the shift totals for drivers not carrying property.
   *
   * @param currentTime object state time.
   * @return Duration array containing shift drive and duty totals.
   */
  private Duration[] computeShiftTotals(DateTime currentTime) {

    Duration shiftDriveHoursTotal = Duration.ZERO;
    Duration shiftDutyHoursTotal = Duration.ZERO;

    IDriverHos previousHos = null;
    Duration accumDrive2StepsAgo = Duration.ZERO;
    Duration accumDuty2StepsAgo = Duration.ZERO;

    int i = findShiftStartIndex(currentTime);

    while (i < getHosList().size()) {
      IDriverHos hos = getHosList().get(i);

      if (hos.calcDuration().isEqual(Duration.ZERO)) {
        i++;
        continue;
      }

      // Events starting at or after currentTime end the walk.
      if (hos.getEventTime().isBefore(currentTime)) {
        Duration duration = hos.calcDuration(currentTime);

        shiftDutyHoursTotal = shiftDutyHoursTotal.plus(duration);

        if (hos.getEventType() == EventType.Driving) {
          shiftDriveHoursTotal = shiftDriveHoursTotal.plus(duration);
        } else {
          if (hos.getEventType().isOffDutyType() || hos.getEventType() == EventType.Sleeper) {
            // Off-duty and Sleeper time is added and then removed again, so it never counts as
            // duty here.
            shiftDutyHoursTotal = shiftDutyHoursTotal.minus(duration);
          }

          // statuses other than on duty, waiting at site and off duty may form a sleeper split
          if (hos.getEventType() != EventType.OnDuty && hos.getEventType() != EventType.WaitingAtSite &&
            !hos.getEventType().isOffDutyType()) {
            // Condition: if both previous hos, and the current hos duration is >= hours_2 && the sum of them is >= 8
            // then only the time after the previous one counts.
            if (TimeUtil.isAtLeastDuration(previousHos, TimeUtil.twoHours)
              && TimeUtil.isAtLeastDuration(hos, TimeUtil.twoHours)
              && !(new Duration(previousHos.getEventTime(), previousHos.getEndTimestamp()).plus(
              new Duration(hos.getEventTime(), hos.getEndTimestamp())).isShorterThan(TimeUtil.eightHours))) {

              Duration shiftDriveHoursTotalTemp = shiftDriveHoursTotal.minus(accumDrive2StepsAgo);
              Duration shiftDutyHoursTotalTemp = shiftDutyHoursTotal.minus(accumDuty2StepsAgo);

              previousHos = hos;

              accumDuty2StepsAgo = shiftDutyHoursTotal;
              accumDrive2StepsAgo = shiftDriveHoursTotal;

              shiftDriveHoursTotal = shiftDriveHoursTotalTemp;
              shiftDutyHoursTotal = shiftDutyHoursTotalTemp;

            } else {

              // If this event does not complete a pair, it becomes the pair start for the next
              // candidate.
              accumDrive2StepsAgo = shiftDriveHoursTotal;
              accumDuty2StepsAgo = shiftDutyHoursTotal;

              previousHos = hos;

            }

          }
        }
      } else {
        // if event time is at or after currentTime, return the driving and duty values.
        break;
      }

      i++;
    }

    return new Duration[] {shiftDriveHoursTotal, shiftDutyHoursTotal};
  }

  /**
   * Seek backwards in history to find the begin index of the current shift.
   *
   * @param currentTime object state time.
   * @return Index of the first object.
   */
  private int findShiftStartIndex(DateTime currentTime) {
    // Walks back from findHistoryBegin and returns the latest driving or on-duty event whose
    // preceding off-duty events reach the shift reset duration. Returns 0 if none does.
    Duration shiftDurationMax;

    IDriverDaily daily = getDaily(currentTime);

    shiftDurationMax = daily.getDriveLimits(Region.USA).getShiftResetDuration();

    int historyIndex = findHistoryBegin(currentTime);

    while (historyIndex >= 0) {
      IDriverHos hos = getHosList().get(historyIndex);

      EventType eventType = hos.getEventType();

      if (eventType == EventType.Driving || eventType.isOnDutyType()) {

        Duration shiftDurationOffDuty = Duration.ZERO;
        int historyIndexOffDuty = historyIndex - 1;

        hos = getHosList().get(historyIndexOffDuty);

        while (hos.getEventType().isGenericOffDuty()) {
          // Off-duty events are summed backward, each clipped with calcDuration(currentTime).
          shiftDurationOffDuty = shiftDurationOffDuty.plus(hos.calcDuration(currentTime));

          // done if shift off-duty reset duration
          if (!shiftDurationOffDuty.isShorterThan(shiftDurationMax)) {
            return historyIndex;
          }

          historyIndexOffDuty--;

          hos = getHosList().get(historyIndexOffDuty);
        }
      }

      historyIndex--;
    }

    // not found
    return 0;
  }

  /**
   * Compute the current break time.
   *
   * @param currentTime Current fieldDateTime.
   * @return DurationPair with driving limits and active duration
   */
  @Override
  public DurationPair calcBreakTime(DateTime currentTime) {

    IDriverDaily daily = getDaily(currentTime);

    // Required break duration.
    Duration dtMaxBreakDuration = daily.getDriveLimits(Region.USA).getBreakDuration();
    // Time since the start of the current break, zero if no break is active.
    Duration actualOffDutyDuration;

    int historyIndex = findHistoryBegin(currentTime);
    IDriverHos hos = getHosList().get(historyIndex);

    // This skips zero-duration events to reach the latest one with real time.
    while (hos.calcDuration().isEqual(Duration.ZERO)) {
      hos = getHosList().get(--historyIndex);
    }

    // A break is only active when the latest event is off duty and its note is exactly "Break
    // Time".
    if (hos.getEventType().isOffDutyType() && hos.getNote().equals("Break Time")) {
      boolean isOnDutyFound = false;
      while (historyIndex >= 0 && !isOnDutyFound) {
        EventType eventType = getHosList().get(historyIndex).getEventType();

        if (!getHosList().get(historyIndex).calcDuration().isEqual(Duration.ZERO)) {
          if (eventType.isGenericOffDuty()) {
            // hos ends at the earliest off-duty event of the run, and the break is measured from
            // its start to currentTime.
            hos = getHosList().get(historyIndex);
          } else {
            isOnDutyFound = true;
          }
        }
        if (!isOnDutyFound) {
          historyIndex--;
        }
      }
      actualOffDutyDuration = new Duration(hos.getEventTime(), currentTime);
    } else {
      actualOffDutyDuration = Duration.ZERO;
    }

    return new DurationPair(dtMaxBreakDuration, actualOffDutyDuration);
  }

  /**
   * Compute the time since the last completed break.
   *
   * @param currentTime Current fieldDateTime.
   * @return DurationPair with driving limits and active duration
   */
  @Override
  public DurationPair calcUntilUsa30MinuteBreak(DateTime currentTime) {

    IDriverDaily dailyObj = getDaily(currentTime);

    // Off-duty time that counts as a break.
    Duration dtMaxDrivingUsaBeforeBreak = dailyObj.getDriveLimits(Region.USA).getBreakDuration();

    int historyIndex = findHistoryBegin(currentTime);

    while (historyIndex >= 0) {
      IDriverHos hos = getHosList().get(historyIndex);

      if (!hos.calcDuration().isEqual(Duration.ZERO)) {
        // This is the end of the latest event of a possible break, clipped to currentTime.
        DateTime breakDateTime = TimeUtil.earlierOf(hos.getEndTimestamp(), currentTime);
        Duration activeDuration = Duration.ZERO;

        // Off-duty events are summed backward until the run reaches the break duration.
        while (hos.getEventType().isGenericOffDuty()) {

          activeDuration = activeDuration.plus(hos.calcDuration(currentTime));

          if (!activeDuration.isShorterThan(dtMaxDrivingUsaBeforeBreak)) {
            Duration maxBreakDuration = dailyObj.getDriveLimits(Region.USA).getDriveBeforeBreakLimit();
            Interval interval = new Interval(breakDateTime, currentTime);

            // This returns the drive-before-break limit and the time since the break ended.
            // Example: Off 12:00-12:20, Off 12:20-12:40, Driving until 15:00. The run reaches 40
            // min ≥ 30 min, so the result is 15:00 - 12:40 = 2h20m.
            return new DurationPair(maxBreakDuration, interval.toDuration());
          } else {
            hos = getHosList().get(--historyIndex);
          }

        }

      }

      historyIndex--;

    }

    // Returns null when no off-duty run reaches the break duration.
    return null;
  }

  @Override
  public DurationPair calcCycleResetComplete(DateTime currentTime) {

    int historyIndex = findHistoryBegin(currentTime);

    IDriverHos hos = getHosList().get(historyIndex);
    IDriverDaily daily = getDaily(hos);

    Duration cycleDriverRequired34HoursDuration = daily.getDriveLimits(Region.USA).getCycleResetDuration(daily);
    Duration actualOffDutyDuration;

    // Unlike calcShiftResetComplete, zero-duration events are not skipped here.
    if (hos.getEventType().isOnDutyType() || hos.getEventType() == EventType.Driving) {
      actualOffDutyDuration = Duration.ZERO;
    } else {

      historyIndex--;

      boolean stop = false;
      while (historyIndex >= 0 && !stop) {
        hos = getHosList().get(historyIndex);

        if (hos.getEventType().isOnDutyType() || hos.getEventType() == EventType.Driving) {
          stop = true;
        } else {
          historyIndex--;
        }
      }

      // This is measured from the end of the latest on-duty or driving event, or from the start of
      // the first event when none exists.
      actualOffDutyDuration = new Duration(stop ? hos.getEndTimestamp() : hos.getEventTime(), currentTime);
    }

    return new DurationPair(cycleDriverRequired34HoursDuration, actualOffDutyDuration);
  }

  @Override
  public DurationPair calcShiftResetComplete(DateTime currentTime) {

    int historyIndex = findHistoryBegin(currentTime);

    IDriverHos hos = getHosList().get(historyIndex);

    Duration shiftDayDriverRequired8HoursDuration = getDaily(hos).getDriveLimits(Region.USA).getShiftResetDuration();
    Duration actualOffDutyDuration;

    // Get latest status with a non-zero duration
    while (hos.calcDuration().isEqual(Duration.ZERO)) {
      hos = getHosList().get(--historyIndex);
    }

    if (hos.getEventType().isOnDutyType() || hos.getEventType() == EventType.Driving) {
      actualOffDutyDuration = Duration.ZERO;
    } else {

      historyIndex--;

      boolean stop = false;
      while (historyIndex >= 0 && !stop) {
        hos = getHosList().get(historyIndex);

        if (hos.getEventType().isOnDutyType() || hos.getEventType() == EventType.Driving) {
          stop = true;
        } else {
          historyIndex--;
        }
      }

      // The loop ran out without finding on-duty or driving, so hos is the event at index 0.
      if (!stop) {
        // if stop is false, it means that there are not On Duty nor Driving entries, use the first element of the array
        actualOffDutyDuration = new Duration(hos.getEventTime(), currentTime);
      } else {
        actualOffDutyDuration = new Duration(hos.getEndTimestamp(), currentTime);
      }

    }

    return new DurationPair(shiftDayDriverRequired8HoursDuration, actualOffDutyDuration);
  }

}
