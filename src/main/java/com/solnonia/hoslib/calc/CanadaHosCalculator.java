/*
 * Computes Canadian hours-of-service totals, limits and reset progress over the driver's HOS event
 * list held by the base HosCalculator. Results are either a DurationPair of a limit from
 * daily.getDriveLimits(Region.Canada) and a measured value, or a bare Duration. initialize stamps
 * off-duty runs with cycle and shift reset timestamps, updateWhenTimeAdvances restamps from the
 * history position of a later time, and findCycleResetTimestamp reads those stamps back. Most sums
 * walk the list by index, backwards from findHistoryEnd or findHistoryBegin, down to a duty event
 * that follows an off-duty run long enough for a reset. Index order is treated as time order
 * throughout.
 */
package com.solnonia.hoslib.calc;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverDailyCache;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IDriverViolation;
import com.solnonia.hoslib.model.IDrivingRule;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.impl.Calc;
import com.solnonia.hoslib.model.impl.DrivingRuleType;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.hoslib.rules.canada.CanCycle1DutyHoursRule;
import com.solnonia.hoslib.rules.canada.CanCycle2DutyHoursRule;
import com.solnonia.hoslib.rules.canada.CanCycle2Off24DutyHoursRule;
import com.solnonia.hoslib.rules.canada.CanOilWellServiceRule;
import com.solnonia.hoslib.rules.canada.ConsecutiveOffDutyRule;
import com.solnonia.hoslib.rules.canada.DailyDrivingRule;
import com.solnonia.hoslib.rules.canada.DailyDutyRule;
import com.solnonia.hoslib.rules.canada.DailyOffDutyRule;
import com.solnonia.hoslib.rules.canada.ShiftDrivingRule;
import com.solnonia.hoslib.rules.canada.ShiftDutyRule;
import com.solnonia.hoslib.rules.canada.ShiftElapsedRule;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.Interval;

/**
 * Supplies eleven Canadian rules and answers the base class's duty, shift, break and reset queries
 * with Canadian logic.
 */
public class CanadaHosCalculator extends HosCalculator
{
    /**
     * Latest time accepted by updateWhenTimeAdvances. Starting at the epoch lets the first real
     * time through, and equal or earlier times are ignored so stamps are not recomputed for a time
     * already processed.
     */
    private DateTime lastTimeAdvance = new DateTime(0L);

    /**
     * Indexes into the three-element array from computeShiftTotals: zeroSlot is driving, oneSlot
     * is duty (driving plus OnDuty), twoSlot is elapsed shift time. The constructor fixes them at
     * 0, 1 and 2.
     */
    private final int zeroSlot;
    private final int oneSlot;
    private final int twoSlot;

    /**
     * Constructs the HOS calculator with the specified input of driver HOS events.
     */
    public CanadaHosCalculator(IUserPreferences userPreferences, IDriverDailyCache dailyCache, List<IDriverHos> hosList)
    {
        super(userPreferences, dailyCache, hosList, Region.Canada);
        
        zeroSlot = 0;
        oneSlot = 1;
        twoSlot = 2;
    }

    @Override
    protected IDrivingRule[] createDrivingRules(IUserPreferences userPreferences)
    {
        // Each rule receives this calculator as its only constructor argument.
        return new IDrivingRule[] {
            new DailyOffDutyRule(this),
            new DailyDrivingRule(this),
            new DailyDutyRule(this),
            new ShiftDrivingRule(this),
            new ShiftDutyRule(this),
            new ShiftElapsedRule(this),
            new ConsecutiveOffDutyRule(this),
            new CanCycle1DutyHoursRule(this),
            new CanCycle2DutyHoursRule(this),
            new CanCycle2Off24DutyHoursRule(this),
            new CanOilWellServiceRule(this)
       };
    }

    @Override
    protected void initialize()
    {
        // Passing the epoch starts the stamping pass at the history position findHistoryBegin
        // gives for the earliest possible time, before the time-dependent pass repeats it from the
        // current time.
        applyResetTimestamps(new DateTime(0L));

        // Perform processing that is time-dependent.
        updateWhenTimeAdvances(DateTime.now());
    }

    /**
     * Updates the HOS calculator when the current time has advanced past the last processed time.
     */
    @Override
    public void updateWhenTimeAdvances(DateTime now)
    {
        // Ensure the passed timestamp is advancing
        if (!now.isAfter(lastTimeAdvance)) return;

        // The time is recorded before restamping, so a repeated call with the same now returns
        // early at the check above.
        lastTimeAdvance = now;
        // Only runs from findHistoryBegin(now) onward are restamped; earlier events keep the Calc
        // they already have.
        applyResetTimestamps(now);
    }

    /**
     * Iterates minimal set of HOS events (using a starting reference time) and assigns 
     * a reset timestamp.
     */
    private void applyResetTimestamps(DateTime startTime)
    {
        IDriverHos hos;
        DateTime eventTime;
        IDriverDaily daily;
        Duration softLimitDuration;
        Duration hardLimitDuration;

        // The outer and inner loops share i. The inner loop consumes a whole off-duty run, and the
        // outer i++ then steps past the event that ended it, which is never off-duty, so each run
        // is stamped once from its first event.
        for (int i = findHistoryBegin(startTime); i < getHosList().size(); i++)
        {
            // Find the first off duty interval for calculating new reset times
            hos = getHosList().get(i);
            // OffDuty, Sleeper and WaitingAtSite are the off-duty types here; any other type,
            // Remark included, cannot start a run.
            if (hos.getEventType() != EventType.OffDuty && hos.getEventType() != EventType.Sleeper &&
                    hos.getEventType() != EventType.WaitingAtSite)
            {
                continue;
            }

            // The first event's start is the fixed origin for every elapsed time in the inner
            // loop, and that event's daily log supplies both limits for the whole run.
            eventTime = hos.getEventTime();
            daily = getDaily(hos);

            // Off duty length needed for a cycle reset
            softLimitDuration = daily.getDriveLimits(Region.Canada).getCycleResetDuration(daily);
            // Off duty length needed for a shift reset
            hardLimitDuration = daily.getDriveLimits(Region.Canada).getShiftResetDuration();

            // Each stamp stays null until the run's length first reaches its limit, then carries
            // over unchanged to every later event of the run.
            DateTime laterResetTimestamp = null;
            DateTime lessResetTimestamp = null;

            // Remark events get no Calc, and they neither end the run nor restart its timing.
            for (; i < getHosList().size(); i++)
            {
                hos = getHosList().get(i);

                // Skip over remark events that do not end the interval
                if (hos.getEventType() == EventType.Remark)
                {
                    continue;
                }
                
                // End of off duty interval
                if (hos.getEventType() != EventType.OffDuty && hos.getEventType() != EventType.Sleeper &&
                        hos.getEventType() != EventType.WaitingAtSite)
                {
                    break;
                }
                
                //get the difference
                Duration elapsedTime = new Duration(eventTime, hos.getEndTimestamp());
                
                //apply cycle reset limit
                if (laterResetTimestamp == null && !elapsedTime.isShorterThan(softLimitDuration))
                {
                    // The off duty interval met the minimum requirement for a reset. Calculate
                    // the cycle reset timestamp.
                    DateTime newResetTimestamp = eventTime.plus(softLimitDuration);
                    // The stamp is kept only when the reset point is not before this event's
                    // start, so it is reached during or after the event being stamped.
                    if (!newResetTimestamp.isBefore(hos.getEventTime()))
                    {
                        // The reset is not reached before this event starts.
                        laterResetTimestamp = newResetTimestamp;
                    }
                }
                
                //apply shift reset limit
                if (lessResetTimestamp == null && !elapsedTime.isShorterThan(hardLimitDuration))
                {
                    // The off duty interval met the minimum requirement for a reset. Calculate
                    // the shift reset timestamp.
                    DateTime newResetTimestamp = eventTime.plus(hardLimitDuration);
                    // Example: with an 8 h shift reset, a run of OffDuty 20:00–01:00 then Sleeper
                    // 01:00–06:00 gives the first event 5 h, too short, and the second 10 h. The
                    // reset point 04:00 is not before 01:00, so the Sleeper event is stamped
                    // 04:00.
                    if (!newResetTimestamp.isBefore(hos.getEventTime()))
                    {
                        // The reset is not reached before this event starts.
                        lessResetTimestamp = newResetTimestamp;
                    }
                }

                // Every off-duty event of the run receives a newly built Calc with both stamps as
                // they stand so far, replacing its previous Calc; events before a reset point get
                // null for it.
                hos.setCalc(new Calc.Builder().cycleResetTimestamp(laterResetTimestamp).
                        shiftResetTimestamp(lessResetTimestamp).build());
            }
        }
    }

    @Override
    public DurationPair calcCycleDutyHours(DateTime now, IDriverDaily daily)
    {
        DurationPair retval = computeCycleDutyHours(now, daily);
        return retval;
        
    }

    /**
     * Cycle duty hours are the Driving and OnDuty time inside a window that ends at now and starts
     * at the later of a calendar-day cycle start and the last usable cycle reset stamp.
     */
    private DurationPair computeCycleDutyHours(DateTime now, IDriverDaily daily)
    {
        // Cycle start time = max(start of cycle days, cycle reset time)
        int days = daily.getDriveLimits(Region.Canada).getCyclePeriod().getDays();
        // If now is exactly midnight the window covers the full preceding days, otherwise today
        // counts as one of them. Example: with a 7-day period, now at Wednesday 10:00 starts
        // Thursday 00:00 of the week before, six days back; now at Wednesday 00:00 starts the
        // previous Wednesday 00:00.
        DateTime cycleStart = 0 == toStartOfDayDateTime(now).compareTo(now) ? toStartOfDayDateTime(now).minusDays(days) : toStartOfDayDateTime(now).minusDays(days - 1);
        // findCycleResetTimestamp returns the epoch when nothing is found, which leaves the
        // calendar start in place. A stamp is never after now, so the interval below is never
        // reversed.
        cycleStart = TimeUtil.laterOf(cycleStart, findCycleResetTimestamp(now));
        Interval cycleInterval = new Interval(cycleStart, now);

        // Sum up the duration for driving and on duty events during the cycle interval
        Duration d = Duration.ZERO;
        // The walk runs from the event at now back to the first duty event after the last
        // cycle-reset break. Each Driving or OnDuty event contributes only its overlap with the
        // window, so events straddling either end are clipped.
        int startDutyIndex = findStartIndex(now);
        for (int i = findHistoryEnd(now); i >= startDutyIndex; i--)
        {
            IDriverHos hos = getHosList().get(i);
            if (hos.getEventType() != EventType.Driving && hos.getEventType() != EventType.OnDuty)
            {
                continue;
            }

            Interval hosInterval = new Interval(hos.getEventTime(), hos.getEndTimestamp());
            Interval overlap = cycleInterval.overlap(hosInterval);
            if (overlap != null)
            {
                d = d.plus(overlap.toDuration());
            }
        }

        // Limit
        Duration hardLimit = daily.getDriveLimits(Region.Canada).getCycleDutyLimit();
        return new DurationPair(hardLimit, d);
    }
    
    /**
     * Sums the durations as of now of Driving, OnDuty and Remark events, newest first. It returns
     * as soon as one of them follows an off-duty run of 24 hours or more, so the result covers the
     * time since that break or since the start index.
     */
    public Duration sumDutyDuration(DateTime now)
    {
        Duration d = Duration.ZERO;
        int startDutyIndex = findStartIndex(now);
        for (int i = findHistoryEnd(now); i >= startDutyIndex; i--)
        {
            IDriverHos hos = getHosList().get(i);
            EventType type = hos.getEventType();
            if (type != EventType.Driving && type != EventType.OnDuty && 
                    type != EventType.Remark)
                continue;
            d = d.plus(hos.calcDuration(now));            
            
            DateTime eventTime = hos.getEventTime();
            // Only j moves while the earlier events are examined. The outer loop later reaches
            // those off-duty events and skips them by type.
            int j = i - 1;
            hos = getHosList().get(j);
            type = hos.getEventType();
            
            
            while(type.isGenericOffDuty())
            {
                DateTime offDutyEventStartTime = hos.getEventTime();
                Duration difference = new Duration(offDutyEventStartTime, eventTime);
                // The gap runs from each earlier off-duty event's start to this event's start, so
                // it grows as the scan goes back. Example: for duty at Tue 08:00 after off-duty
                // events starting Mon 12:00 and Mon 07:00, the gaps are 20 h, so the scan
                // continues, then 25 h, so the sum is returned.
                if(difference.isShorterThan(Duration.standardHours(24))) {
                    hos = getHosList().get(--j);
                    type = hos.getEventType();
                }
                else
                {
                    // An off duty period of 24 hours or more ends the sum
                    return d;
                }
            }
        }
        
        return d;
    }
    
    /**
     * Uses the same backward scan as sumDutyDuration without summing. At the first duty or remark
     * event preceded by an off-duty run of 24 hours or more, it returns the time from midnight of
     * that event's day to now; if no such run is found, it returns zero.
     */
    public Duration getDurationSinceReset(DateTime now, IDriverDaily daily)
    {
        Duration d = Duration.ZERO;
        int startDutyIndex = findStartIndex(now);
        for (int i = findHistoryEnd(now); i >= startDutyIndex; i--)
        {
            IDriverHos hos = getHosList().get(i);
            EventType type = hos.getEventType();
            if (type != EventType.Driving && type != EventType.OnDuty && 
                    type != EventType.Remark)
                continue;
            
            DateTime eventTime = hos.getEventTime();
            int j = i - 1;
            hos = getHosList().get(j);
            type = hos.getEventType();
            
            while(type.isGenericOffDuty())
            {
                 DateTime offDutyEventStartTime = hos.getEventTime();
                 Duration difference = new Duration(offDutyEventStartTime, eventTime);
                 if(difference.isShorterThan(Duration.standardHours(24)))
                 {
                      hos = getHosList().get(--j);
                      type = hos.getEventType();
                 }
                 else
                 {
                     // Example: with duty resumed Tue 08:00 after such a run and now at Wed 10:00,
                     // the measure starts Tue 00:00 and gives 34 h.
                     eventTime = toStartOfDayDateTime(eventTime);
                     d = new Duration(eventTime, now);
                     return d;
                 }
            }
        }
        return d;
    }
    
    /**
     * Counts whole days of off-duty time in a window of recent days and returns them as that many
     * 24-hour days. Each Driving, OnDuty or Remark event in the window contributes the OffDuty run
     * just before it, if that run lasts at least 24 hours.
     */
    public Duration getDailyDutyDuration(DateTime now, IDriverDaily daily)
    {
        int startDutyIndex;
        Duration d = Duration.ZERO;
        Days dutyDays = Days.ZERO;

        // Adding one day and subtracting 24 puts the window start at midnight 23 days before
        // today's midnight.
        DateTime previousDayTime = toStartOfDayDateTime(now).plusDays(1).minusDays(24);

        startDutyIndex = 0;

        // The scan returns once an event has ended at or before the window start, so older events
        // are never read.
        for (int i = findHistoryEnd(now); i >= startDutyIndex; i--)
        {
            IDriverHos hos = getHosList().get(i);
            if(!hos.getEndTimestamp().isAfter(previousDayTime))
            {
                return dutyDays.toStandardDuration();
            }
            
            EventType type = hos.getEventType();
            if (type != EventType.Driving && type != EventType.OnDuty && 
                    type != EventType.Remark)
                continue;
            
            DateTime eventTime = hos.getEventTime();
            DateTime startTime = hos.getEventTime();
            
            int j = i - 1;
            hos = getHosList().get(j);
            
            // Only OffDuty extends the run here; Sleeper and WaitingAtSite stop it. The j > 0 test
            // keeps index 0 out of the run.
            while(j > 0 && hos.getEventType() == EventType.OffDuty && hos.getEndTimestamp().isAfter(previousDayTime))
            {
                startTime = hos.getEventTime();
                hos = getHosList().get(--j);
            }
            // Clipping to the window start keeps days before the window from being counted.
            startTime = TimeUtil.laterOf(startTime, previousDayTime);
            d = new Duration(startTime, eventTime);
            // toStandardDays truncates, so a run of 50 h adds 2 days and one of 47 h adds 1.
            if(!d.isShorterThan(Duration.standardHours(24)))
            {
                dutyDays = dutyDays.plus(d.toStandardDays());
            }
        }
        return dutyDays.toStandardDuration();
    }
    
    /**
     * Finds the index of first duty interval that should be applied when calculating duty times. 
     * @param now the current time
     */
    protected int findStartIndex(DateTime now)
    {
        return findDriveLimitStartIndex(now);
    }

    /**
     * Returns the index of the newest Driving or OnDuty event, at or before findHistoryBegin(now),
     * that follows an off-duty run reaching the cycle reset duration through an event marked
     * isUseCycleReset. It returns 0 when no such event exists, so the sums then start at the first
     * event.
     */
    private int findDriveLimitStartIndex(DateTime now)
    {
        // Find the cycle reset off duty interval length
        IDriverDaily daily = getDaily(now);
        // The required length comes from the daily log at now, not from the log of the break being
        // tested.
        Duration breakTime = daily.getDriveLimits(Region.Canada).getCycleResetDuration(daily);

        // Find first reachable break time
        for (int offDutyEnd = findHistoryBegin(now); offDutyEnd >= 0; offDutyEnd--)
        {
            IDriverHos offDutyEndEvent = getHosList().get(offDutyEnd);
            if (offDutyEndEvent.getEventType() != EventType.Driving && offDutyEndEvent.getEventType() != EventType.OnDuty)
            {
                continue;
            }

            DateTime offDutyEndTime = offDutyEndEvent.getEventTime();
            // Walks back through the contiguous generic off-duty run. The length tested runs from
            // each run event's start to the duty event's start, and an event ends the search only
            // if it reaches the length and has isUseCycleReset set.
            for (int offDutyStart = offDutyEnd - 1; getHosList().get(offDutyStart).getEventType().isGenericOffDuty(); offDutyStart--)
            {
                Duration d = new Interval(getHosList().get(offDutyStart).getEventTime(), offDutyEndTime).toDuration();
                if (!d.isShorterThan(breakTime) && getHosList().get(offDutyStart).isUseCycleReset())
                {
                    return offDutyEnd;
                }
            }
        }

        // Use first available duty event if no break is found
        return 0;
    }

    /**
     * Scans back from the event at now for a stamp written by applyResetTimestamps that is not
     * after now and belongs to an event with isUseCycleReset. The epoch stands for no reset.
     */
    private DateTime findCycleResetTimestamp(DateTime now)
    {
        for (int i = findHistoryEnd(now); i >= 0; i--)
        {
            DateTime cycleReset = getHosList().get(i).getCalc().getCycleResetTimestamp();
            if (cycleReset != null && !cycleReset.isAfter(now) && getHosList().get(i).isUseCycleReset())
            {
                return cycleReset;
            }
        }

        return new DateTime(0L);
    }

    @Override
    public DurationPair calcShiftDriveHours(DateTime now, IDriverDaily daily)
    {
        Duration limit;
        // The driving slot of computeShiftTotals is paired with the shift driving limit of the
        // given daily log.
        Duration shiftDrivingDuration = getShiftDriveHours(now);

        limit = daily.getDriveLimits(Region.Canada).getShiftDriveLimit(daily);
        return new DurationPair(limit, shiftDrivingDuration);
    }

    @Override
    public DurationPair calcShiftElapsedHours(DateTime now, IDriverDaily daily)
    {
        Duration limit;
        // Elapsed shift time, with qualifying sleeper parts excluded, is paired with the shift
        // elapsed limit.
        Duration shiftElapsedDuration = getShiftElapsedHours(now);

        limit = daily.getDriveLimits(Region.Canada).getShiftElapsedLimit(daily);
        return new DurationPair(limit, shiftElapsedDuration);
    }

    @Override
    public DurationPair calcBreakTime(DateTime timestamp)
    {
    	IDriverDaily daily = getDaily(timestamp);
        Duration breakTime = daily.getDriveLimits(Region.Canada).getBreakDuration();
    	
    	IDriverHos hos;
    	Duration driverLimit = Duration.ZERO;
    	int startIndex = findHistoryBegin(timestamp);

    	hos = getHosList().get(startIndex);
    	// Zero-length events are stepped over backwards, so the check below sees the last event
    	// with real length at or before timestamp.
    	while (hos.calcDuration().isEqual(Duration.ZERO))
    	{
    		hos = getHosList().get(--startIndex);
    	}

    	// Only an OffDuty event whose note equals "Break Time" starts a measured break; anything
    	// else leaves the used time at zero.
    	if ((hos.getEventType() == EventType.OffDuty) && hos.getNote().equals("Break Time"))
    	{
	    	// Zero-length events are ignored, and the first non-off-duty event with length stops
	    	// the scan, leaving hos at the run's earliest event. Example: OnDuty, then Sleeper
	    	// from 11:45, then the Break Time event from 12:15, with timestamp 12:40, gives a
	    	// break of 55 minutes measured from 11:45.
	    	for (int i = startIndex; i >= 0 ; i--) // Find the start of the preceding off duty run
	    	{
	    		EventType eventType = getHosList().get(i).getEventType();
	    		if (!getHosList().get(i).calcDuration().isEqual(Duration.ZERO))
	    		{
		    		if (!eventType.isGenericOffDuty())
		    		{
		    			break;
		    		}
	    			hos = getHosList().get(i);
	    		}
	    	}
			driverLimit = new Duration(hos.getEventTime(), timestamp);
    	}
    	return new DurationPair(breakTime, driverLimit);
    }

    /**
     * A limit of TimeUtil.hundredThousandDays with nothing used keeps the remaining time far
     * beyond any shift.
     */
    @Override
    public DurationPair calcUntilUsa30MinuteBreak(DateTime timestamp)
    {
        //
        // CA has no 30-min. break requirement.
        //
        return new DurationPair(TimeUtil.hundredThousandDays, Duration.ZERO);
    }

    @Override
    public DurationPair calcCycleResetComplete(DateTime timestamp)
    {
        DurationPair durationPair = computeCycleResetTime(timestamp);
        return durationPair;
    }

    @Override
    public DurationPair calcShiftResetComplete(DateTime timestamp)
    {
        DurationPair durationPair = computeShiftResetTime(timestamp);
        return durationPair;
    }

    /**
     * Sums Driving time clipped to the range over the events from findHistoryBegin(startTime) to
     * findHistoryEnd(endTime). Example: driving 09:00–11:00 within a range of 10:00–12:00 adds 1
     * h.
     */
    public Duration getDrivingDuration(DateTime startTime, DateTime endTime)
    {
        Interval range = new Interval(startTime, endTime);
        int startIndex = findHistoryBegin(startTime);
        int endIndex = findHistoryEnd(endTime);
        Duration sum = Duration.ZERO;

        for (int i=startIndex; i<=endIndex; i++)
        {
            IDriverHos hos = getHosList().get(i);
            if (hos.getEventType() != EventType.Driving) continue;

            Interval hosRange = new Interval(hos.getEventTime(), hos.getEndTimestamp());
            Interval overlap = range.overlap(hosRange);
            if (overlap != null)
            {
                sum = sum.plus(overlap.toDuration());
            }
        }

        return sum;
    }

    /**
     * Same clipped sum as getDrivingDuration, with OnDuty counted as well as Driving.
     */
    public Duration getDrivingOnDutyDuration(DateTime startTime, DateTime endTime)
    {
        Interval range = new Interval(startTime, endTime);
        int startIndex = findHistoryBegin(startTime);
        int endIndex = findHistoryEnd(endTime);
        Duration sum = Duration.ZERO;

        for (int i=startIndex; i<=endIndex; i++)
        {
            IDriverHos hos = getHosList().get(i);
            if (hos.getEventType() != EventType.Driving && hos.getEventType() != EventType.OnDuty) continue;

            Interval hosRange = new Interval(hos.getEventTime(), hos.getEndTimestamp());
            Interval overlap = range.overlap(hosRange);
            if (overlap != null)
            {
                sum = sum.plus(overlap.toDuration());
            }
        }

        return sum;
    }

    /**
     * Sums generic off-duty time clipped to the range. The 30-minute minimum is judged per event
     * rather than per run, so two adjacent 20-minute off-duty events add nothing.
     */
    public Duration getOffDutyBreakDuration(DateTime startTime, DateTime endTime)
    {
        Interval range = new Interval(startTime, endTime);
        int startIndex = findHistoryBegin(startTime);
        int endIndex = findHistoryEnd(endTime);
        Duration sum = Duration.ZERO;

        for (int i=startIndex; i<=endIndex; i++)
        {
            IDriverHos hos = getHosList().get(i);
            if (!hos.getEventType().isGenericOffDuty()) continue;

            Interval hosRange = new Interval(hos.getEventTime(), hos.getEndTimestamp());
            Interval overlap = range.overlap(hosRange);
            if (overlap == null)
            {
                continue;
            }
            else if (overlap.toDuration().isShorterThan(Duration.standardMinutes(30)))
            {
                continue;
            }

            sum = sum.plus(overlap.toDuration());
        }

        return sum;
    }

    /**
     * Returns the off-duty stretch just before the duty event that findCycleBreakIndex picks for
     * endTime. The stretch ends at that event's start and begins no earlier than startTime.
     */
    public Interval findOffDutyInterval(DateTime startTime, DateTime endTime)
    {
        int p = findCycleBreakIndex(endTime);
        DateTime time0 = getHosList().get(p).getEventTime();
        // An empty interval at time0 is returned when no event before p qualifies, including when
        // p is 0.
        Interval offDutyInterval = new Interval(time0, time0);
        p--;

        while (p >= 0)
        {
            IDriverHos hos = getHosList().get(p);
            EventType type = hos.getEventType();
            // The walk stops at an event ending before startTime or at any Driving or OnDuty
            // event; other types, Remark included, extend the stretch.
            if (hos.getEndTimestamp().isBefore(startTime)) break;
            if (type == EventType.Driving || type == EventType.OnDuty) break;

            // Each step moves the start back to this event's start, clipped at startTime, so the
            // final value is the earliest reachable start.
            offDutyInterval = new Interval(TimeUtil.laterOf(hos.getEventTime(), startTime), time0);
            p--;
        }

        return offDutyInterval;
    }

    /**
     * For each off-duty run in range, the whole run is measured once, split
     * around 8 hours as below, clipped to the range, and each part counts only if it is at least
     * 30 minutes.
     */
    public Duration getOffDutyResetDuration(DateTime startTime, DateTime endTime)
    {
        // Each run is found through its first event in the index range. The walks below may leave
        // the range to measure the whole run, and only the final overlap with the range is
        // counted.
        Interval range = new Interval(startTime, endTime);
        int startIndex = findHistoryBegin(startTime);
        int endIndex = findHistoryEnd(endTime);
        Duration sum = Duration.ZERO;

        for (int i=startIndex; i<=endIndex; i++)
        {
            IDriverHos hos = getHosList().get(i);
            if (!hos.getEventType().isGenericOffDuty()) continue;

            // A run already measured at its earlier event in range is skipped.
            if (i > startIndex && getHosList().get(i - 1).getEventType().isGenericOffDuty()) continue;

            // Determine the beginning of this break period
            for (int j=i; j>=0 && getHosList().get(j).getEventType().isGenericOffDuty(); j--)
            {
                // After this walk, hos is the first event of the run.
                hos = getHosList().get(j);
            }

            DateTime time0 = hos.getEventTime();

            // Determine the end of this break period
            for (int j=i; j<getHosList().size() && getHosList().get(j).getEventType().isGenericOffDuty(); j++)
            {
                // After this walk, hos is the last event of the run, and its end closes hosRange.
                hos = getHosList().get(j);
            }

            Interval hosRange = new Interval(time0, hos.getEndTimestamp());

            Interval resetRange0 = new Interval(0L, 0L);
            Interval resetRange1 = new Interval(0L, 0L);
            Duration eightHours = Duration.standardHours(8L);

            // Example: a run of 7 h 59 min counts in full. A run of exactly 8 h yields two empty
            // parts and adds nothing. A 10 h run from 20:00 to 06:00 gives 04:00–06:00 and
            // 20:00–22:00, 2 h each and 4 h in all.
            if (hosRange.toDuration().isShorterThan(eightHours))
            {
                // This is a full cycle reset
                DateTime time2 = TimeUtil.laterOf(hosRange.getStart(), startTime);
                DateTime time3 = TimeUtil.earlierOf(hosRange.getEnd(), endTime);
                // laterOf keeps the interval from reversing when the clipped end falls before its
                // start; the part is then empty and adds nothing.
                resetRange0 = new Interval(time2, TimeUtil.laterOf(time2, time3));
            }
            else
            {
                // This is a double cycle reset
                DateTime time2 = hosRange.getStart().plus(eightHours);
                DateTime time3 = TimeUtil.earlierOf(hosRange.getEnd(), endTime);
                // This part is what follows the first 8 hours of the run.
                resetRange0 = new Interval(time2, TimeUtil.laterOf(time2, time3));

                time2 = hosRange.getStart();
                time3 = TimeUtil.earlierOf(hosRange.getEnd().minus(eightHours), endTime);
                // This part is what precedes the last 8 hours of the run. Its start is clipped
                // only by the overlap below.
                resetRange1 = new Interval(time2, TimeUtil.laterOf(time2, time3));
            }

            // Full cycle reset interval
            Interval overlap = range.overlap(resetRange0);
            if (overlap != null)
            {
                //
                // A period shorter than 30 minutes is not counted toward either
                // reset time. All reset periods must meet the 30-minute
                // minimum requirement.
                //
                if (!overlap.toDuration().isShorterThan(Duration.standardMinutes(30)))
                {
                    sum = sum.plus(overlap.toDuration());
                }
            }

            // Additional reset interval included in double cycle reset
            overlap = range.overlap(resetRange1);
            if (overlap != null)
            {
                //
                // A period shorter than 30 minutes is not counted toward either
                // reset time. All reset periods must meet the 30-minute
                // minimum requirement.
                //
                if (!overlap.toDuration().isShorterThan(Duration.standardMinutes(30)))
                {
                    sum = sum.plus(overlap.toDuration());
                }
            }
        }

        return sum;
    }

    /**
     * Each of the three getters recomputes all the shift totals and returns one slot.
     */
    public Duration getShiftDriveHours(DateTime timestamp)
    {
        Duration[] sums = computeShiftTotals(timestamp);
        return sums[zeroSlot];
    }

    public Duration getShiftDutyHours(DateTime timestamp)
    {
        Duration[] sums = computeShiftTotals(timestamp);
        return sums[oneSlot];
    }

    public Duration getShiftElapsedHours(DateTime timestamp)
    {
        Duration[] sums = computeShiftTotals(timestamp);
        return sums[twoSlot];
    }

    /**
     * Totals run forward from the duty event after the last shift-reset-length break up to
     * timestamp. Driving adds to drive and duty time, OnDuty adds to duty time, and every event
     * with length adds to elapsed time.
     */
    private Duration[] computeShiftTotals(DateTime timestamp)
    {
    	// Totals are only computed while the shift reset timer is running
    	if (calcShiftResetComplete(timestamp).difference.isLongerThan(Duration.ZERO))
    	{
	        Duration driveHours = Duration.ZERO;
	        Duration dutyHours = Duration.ZERO;
	        Duration elapsedHours = Duration.ZERO;
	        IDriverHos lastSleeperBreak = null;
	
	        Duration driveHoursSnapshot = Duration.ZERO;
	        Duration dutyHoursSnapshot = Duration.ZERO;
	        Duration elapsedHoursSnapshot = Duration.ZERO;
	
	        //
	        // Iterate over events, sum all of the elapsed driving, duty, and elapsed periods
	        //
	        for (int i = findCycleBreakIndex(timestamp); i < getHosList().size(); i++)
	        {
	            IDriverHos hos = getHosList().get(i);
	            Duration duration = hos.calcDuration(timestamp);

	            // Zero-length events are skipped, so they can never count as sleeper parts.
	            if (hos.calcDuration().isEqual(Duration.ZERO))
	                continue;

	            // Events starting at or after timestamp end the sum; the duration above is taken
	            // as of timestamp.
	            if (!hos.getEventTime().isBefore(timestamp))
	                break;

	            //
	            // Check for sleeper breaks
	            //
	            if (hos.getEventType() == EventType.Sleeper)
	            {
	                IDriverDaily daily = getDaily(hos);
	                Duration minTime;
	                Duration limitTime;

	                // A co-driver name marks team driving, which needs sleeper parts of 4 hours
	                // and 8 hours in total. Solo driving needs 2 hours and the daily log's sleeper
	                // split limit.
	                boolean isTeam = hasCoDriver(daily);
	                if (isTeam)
	                {
	                    minTime = Duration.standardHours(4);
	                    limitTime = Duration.standardHours(8);
	                }
	                else
	                {
	                    minTime = Duration.standardHours(2);
	                    limitTime = daily.getDriveLimits(Region.Canada).getSleeperSplitLimit(daily);
	                }

	                // Check to see if the break meets the minimum length requirement
	                boolean sleeperBreakLengthValid = !duration.isShorterThan(minTime);

	                if (sleeperBreakLengthValid)
	                {
	                    // The previous qualifying sleeper part plus this one must reach the limit
	                    // for the pair to count as a split rest.
	                    Duration earlierDutyTime = lastSleeperBreak == null ? Duration.ZERO :
	                            lastSleeperBreak.calcDuration(timestamp);
	                    Duration nowDutyTime = hos == null ? Duration.ZERO : hos.calcDuration(timestamp);

	                    boolean baseRestRequirementFulfilled = !earlierDutyTime.plus(nowDutyTime).isShorterThan(limitTime);

	                    // Each shift limit violation since the preceding sleeper break toggles this flag
	                    boolean violationsBalanced = true;
	                    // Counts shift drive, duty and elapsed violations on events back to the
	                    // preceding Sleeper event, with index 0 excluded. An even count, zero
	                    // included, leaves violationsBalanced true.
	                    for (int j = i - 1; j > 0; j--)
	                    {
	                        IDriverHos previous = getHosList().get(j);

	                        // Stop at the preceding sleeper break
	                        if (previous.getEventType() == EventType.Sleeper)
	                            break;

	                        for (IDriverViolation violation : previous.getCalc().getViolations())
	                        {
	                            if (violation.getDrivingRuleType() == DrivingRuleType.CAN_SHIFT_DRIVE_HOURS ||
	                                    violation.getDrivingRuleType() == DrivingRuleType.CAN_SHIFT_DUTY_HOURS ||
	                                    violation.getDrivingRuleType() == DrivingRuleType.CAN_SHIFT_ELAPSED_HOURS)
	                            {
	                                if (previous.getCalc().getViolations().size() > 0)
	                                {
	                                    violationsBalanced = !violationsBalanced;
	                                }
	                            }
	                        }
	                    }

	                    Duration previousDriveHours = driveHours;
	                    Duration previousDutyHours = dutyHours;
	                    Duration previousElapsedHours = elapsedHours;

	                    // Team example: a 4 h sleeper with a drive total of 5 h sets the snapshot
	                    // to 5 h but completes no pair, since 4 h is under 8 h. After 3 more hours
	                    // of driving the total is 8 h, and a second 4 h sleeper completes 8 h, so
	                    // the drive total becomes 3 h, the driving since the first part.
	                    if (baseRestRequirementFulfilled && violationsBalanced)
	                    {
	                        // Only count the totals since the last sleeper break
	                        driveHours = driveHours.minus(driveHoursSnapshot);
	                        dutyHours = dutyHours.minus(dutyHoursSnapshot);
	                        elapsedHours = elapsedHours.minus(elapsedHoursSnapshot);
	                        previousDriveHours = driveHours;
	                        previousDutyHours = dutyHours;
	                        previousElapsedHours = elapsedHours;
	                    }

	                    // The sleeper break itself does not count as elapsed shift time
	                    elapsedHours = elapsedHours.minus(duration);

	                    // Reset the snapshot totals
	                    driveHoursSnapshot = previousDriveHours;
	                    dutyHoursSnapshot = previousDutyHours;
	                    elapsedHoursSnapshot = previousElapsedHours;
	                    // The snapshots keep the totals as they stood at this part, to be
	                    // subtracted when the next part completes a pair; this part becomes the
	                    // earlier half for that check.
	                    lastSleeperBreak = hos;
	                }
	            }

	            if (hos.getEventType() == EventType.Driving)
	            	driveHours = driveHours.plus(duration);

	            if (hos.getEventType() == EventType.Driving || hos.getEventType() == EventType.OnDuty)
	            {
	                dutyHours = dutyHours.plus(duration);
	            }

	            // For a qualifying sleeper part, this addition cancels the subtraction above, so
	            // the part adds no elapsed time. A shorter sleeper does count as elapsed time.
	            elapsedHours = elapsedHours.plus(duration);
	        }

    		return new Duration[] {driveHours, dutyHours, elapsedHours};
    	}
    	// All three totals are zero when the shift reset pair's difference is not positive.
    	return new Duration[] {Duration.ZERO, Duration.ZERO, Duration.ZERO};
    }

    private boolean hasCoDriver(IDriverDaily daily)
	{
    	String coDriver = daily.getCoDriverName();
    	return coDriver != null && !coDriver.isEmpty();
	}

	/**
	 * Measures how long the current OffDuty or Sleeper run has lasted at now, from the earliest
	 * event of the contiguous run, and pairs it with the shift reset duration. Example: OffDuty
	 * from 18:00, then Sleeper from 22:00, with now at 02:00 gives 8 h.
	 */
	private DurationPair computeShiftResetTime(DateTime now)
    {
        // Find preceding off/sleeper break
        IDriverHistory reference = null;
        int p = findHistoryBegin(now);
        reference = getHosList().get(p);
        IDriverDaily daily = getDaily(now);
        Duration baseTime = daily.getDriveLimits(Region.Canada).getShiftResetDuration();

        // A Driving or OnDuty event at now means no break is under way, so the used time is zero.
        if (reference.getEventType() == EventType.OnDuty || reference.getEventType() == EventType.Driving)
        {
            return new DurationPair(baseTime, Duration.ZERO);
        }

        else
        {
            // Only OffDuty and Sleeper extend the run. If the event at now is another type, such
            // as WaitingAtSite or Remark, the walk stops at once and time is measured from that
            // event's start.
            while (p >= 0)
            {
                EventType type = getHosList().get(p).getEventType();
                if (type != EventType.OffDuty && type != EventType.Sleeper) break;
                reference = getHosList().get(p);
                p--;
            }
       }
        return new DurationPair(baseTime, new Duration(reference.getEventTime(), now));
    }

     /**
      * Same measure as computeShiftResetTime against the cycle reset duration, except that any
      * generic off-duty type extends the run.
      */
     private DurationPair computeCycleResetTime(DateTime now)
     {
    	// Find preceding off/sleeper break
    	int p;
    	DurationPair pair;
    	IDriverHos event;
    	IDriverHistory reference = null;
    	IDriverDaily daily;

    	p = findHistoryBegin(now);
    	reference = getHosList().get(p);
    	daily = getDaily(now);
    	Duration cycleLimitDuration = daily.getDriveLimits(Region.Canada).getCycleResetDuration(daily);

    	if (reference.getEventType() == EventType.OnDuty || reference.getEventType() == EventType.Driving)
    	{
    		return new DurationPair(cycleLimitDuration, Duration.ZERO);
    	}

    	// If the event at now is not generic off-duty, the walk stops at once and time is measured
    	// from that event's start.
    	while (p >= 0)
    	{
    		event = getHosList().get(p);

    		if (!event.getEventType().isGenericOffDuty()) break;
    		reference = getHosList().get(p);
    		p--;
    	}

    	pair = new DurationPair(cycleLimitDuration, new Duration(reference.getEventTime(), now));
    	return pair;
     }

    /**
     * Returns the index of the newest Driving or OnDuty event, at or before
     * findHistoryBegin(timestamp), whose preceding off-duty events, summed backwards, reach the
     * shift reset duration. It returns 0 when there is none. Unlike findDriveLimitStartIndex, no
     * isUseCycleReset flag is checked.
     */
    public int findCycleBreakIndex(DateTime timestamp)
    {
        // Find the shift reset off duty duration
        IDriverDaily daily = getDaily(timestamp);
        Duration breakTime = daily.getDriveLimits(Region.Canada).getShiftResetDuration();

        // Find first reachable shift reset time
        for (int i = findHistoryBegin(timestamp); i >= 0; i--)
        {
            IDriverHos hos = getHosList().get(i);
            if (hos.getEventType() == EventType.Driving || hos.getEventType() == EventType.OnDuty)
            {
                // Find reachable shift reset
            	int p;
            	Duration sum;
            	sum = Duration.ZERO;

            	for (p = i - 1; getHosList().get(p).getEventType().isGenericOffDuty(); p--)
            	{
            		hos = getHosList().get(p);
            		// Each off-duty event adds its length up to the earlier of its end and
            		// timestamp, plus its getCanDoubleDip amount. Example: with an 8 h reset and
            		// no extra amounts, a duty event at 07:00 after OffDuty 22:00–03:00 and
            		// Sleeper 03:00–07:00 sums 4 h, then 9 h, and returns the duty event's index.
            		sum = sum.plus(new Duration(hos.getEventTime(), TimeUtil.earlierOf(hos.getEndTimestamp(), timestamp)));
            		sum = sum.plus(hos.getCanDoubleDip());
            		if (!sum.isShorterThan(breakTime))
            		{
            			return i;
            		}
            	}
            }
        }

        // Use first available duty event if no break is found
        return 0;
    }
}
