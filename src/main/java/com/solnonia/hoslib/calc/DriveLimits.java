package com.solnonia.hoslib.calc;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.impl.Cargo;
import com.solnonia.hoslib.model.impl.Cycle;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.rule.HosRules;

import org.joda.time.Days;
import org.joda.time.Duration;

/**
 * Immutable hours-of-service limits of one cycle and cargo (49 CFR 395 for the US cycles,
 * SOR/2005-313 for the Canadian ones). Members that take a daily add that day's exceptions.
 * A limit a region does not have is hundredThousandDays, so it is never reached.
 */
public class DriveLimits {
    private static final Duration none = TimeUtil.hundredThousandDays;

    private final boolean usa;
    private final Duration cycleDutyLimit;
    private final Days cyclePeriod;
    private final Duration cycleResetDuration;
    private final Duration shiftResetDuration;
    private final Duration shiftDriveLimit;
    private final Duration shiftElapsedLimit;
    private final Duration shiftDutyLimit;
    private final Duration dailyDriveLimit;
    private final Duration dailyDutyLimit;

    private DriveLimits(boolean usa, int cycleHours, int cycleDays, int cycleResetHours, int shiftResetHours,
            int shiftDriveHours, int shiftElapsedHours, Duration shiftDutyLimit, Duration dailyDriveLimit,
            Duration dailyDutyLimit) {
        this.usa = usa;
        this.cycleDutyLimit = Duration.standardHours(cycleHours);
        this.cyclePeriod = Days.days(cycleDays);
        this.cycleResetDuration = Duration.standardHours(cycleResetHours);
        this.shiftResetDuration = Duration.standardHours(shiftResetHours);
        this.shiftDriveLimit = Duration.standardHours(shiftDriveHours);
        this.shiftElapsedLimit = Duration.standardHours(shiftElapsedHours);
        this.shiftDutyLimit = shiftDutyLimit;
        this.dailyDriveLimit = dailyDriveLimit;
        this.dailyDutyLimit = dailyDutyLimit;
    }

    /**
     * Limits of the cycle; any cargo other than PROPERTY counts as passengers (US 10 h driving,
     * 15 h on duty, 8 h off duty). The Alaska, California and Texas cycles take their intrastate
     * driving and duty-window figures. Canadian north cycles use the north of 60 work-shift limits.
     */
    public static DriveLimits forCycle(Cycle cycle, Cargo cargo) {
        boolean property = cargo == Cargo.PROPERTY;
        int drive = property ? 11 : 10;
        int elapsed = property ? 14 : 15;
        int shiftReset = property ? 10 : 8;
        switch (cycle) {
            case US70hr8days:
                return usa(70, 8, shiftReset, drive, elapsed);
            case Alaska70hr7days:
                return usa(70, 7, shiftReset, 15, 20);
            case Alaska80hr8days:
                return usa(80, 8, shiftReset, 15, 20);
            case California80hr8days:
                return usa(80, 8, shiftReset, 12, 16);
            case Texas70Hr7days:
                return usa(70, 7, shiftReset, 12, 15);
            case Can70hr7daysSouth:
                return south(70, 7, 36);
            case Can120hr14daysSouth:
                return south(120, 14, 72);
            case Can80hr7daysNorth:
                return north(80, 7, 36);
            case Can120hr14daysNorth:
                return north(120, 14, 72);
            case US60hr7days:
            default:
                return usa(60, 7, shiftReset, drive, elapsed);
        }
    }

    private static DriveLimits usa(int cycleHours, int cycleDays, int shiftReset, int drive, int elapsed) {
        return new DriveLimits(true, cycleHours, cycleDays, 34, shiftReset, drive, elapsed, none, none, none);
    }

    private static DriveLimits south(int cycleHours, int cycleDays, int cycleReset) {
        return new DriveLimits(false, cycleHours, cycleDays, cycleReset, 8, 13, 16,
                Duration.standardHours(14), Duration.standardHours(13), Duration.standardHours(14));
    }

    private static DriveLimits north(int cycleHours, int cycleDays, int cycleReset) {
        return new DriveLimits(false, cycleHours, cycleDays, cycleReset, 8, 15, 20,
                Duration.standardHours(18), none, none);
    }

    /** On-duty hours allowed in the cycle period. */
    public Duration getCycleDutyLimit() {
        return cycleDutyLimit;
    }

    /** Days the cycle looks back. */
    public Days getCyclePeriod() {
        return cyclePeriod;
    }

    /**
     * Off duty that restarts the cycle: US 34 h, or 24 h with the 24 hour restart or oilfield
     * exception; Canada 36 h on a 7-day cycle and 72 h on a 14-day cycle.
     */
    public Duration getCycleResetDuration(IDriverDaily daily) {
        if (usa && (HosRules.hasTwentyFourHourRestart(daily) || HosRules.isOilFieldException(daily))) {
            return Duration.standardHours(24);
        }
        return cycleResetDuration;
    }

    /** Off duty that starts a new shift. */
    public Duration getShiftResetDuration() {
        return shiftResetDuration;
    }

    /** Driving allowed in a shift, 2 h more under adverse driving conditions. */
    public Duration getShiftDriveLimit(IDriverDaily daily) {
        return plusTwoHoursIf(shiftDriveLimit, daily,
                usa ? HosException.AdverseDrivingConditions : HosException.CanAdverseDrivingConditions);
    }

    /**
     * Time elapsed from the shift start after which no driving is allowed: 2 h more with the US
     * 16 hour driving window or Canadian adverse driving conditions.
     */
    public Duration getShiftElapsedLimit(IDriverDaily daily) {
        return plusTwoHoursIf(shiftElapsedLimit, daily,
                usa ? HosException.DrivingWindow16Hour : HosException.CanAdverseDrivingConditions);
    }

    /** Canadian on-duty hours allowed in a work shift. */
    public Duration getShiftDutyLimit(IDriverDaily daily) {
        return plusTwoHoursIf(shiftDutyLimit, daily, HosException.CanAdverseDrivingConditions);
    }

    /** Canadian driving hours allowed in a day (Section 12). */
    public Duration getDailyDriveLimit(IDriverDaily daily) {
        return plusTwoHoursIf(dailyDriveLimit, daily, HosException.CanSpecialPermit, HosException.CanAdverseDrivingConditions);
    }

    /** Canadian on-duty hours allowed in a day (Section 12). */
    public Duration getDailyDutyLimit(IDriverDaily daily) {
        return plusTwoHoursIf(dailyDutyLimit, daily, HosException.CanSpecialPermit, HosException.CanAdverseDrivingConditions);
    }

    /** Canadian off duty required in a day. */
    public Duration getDailyOffDutyLimit(IDriverDaily daily) {
        return usa ? none : TimeUtil.tenHours;
    }

    /** Canadian cycle 2: on-duty hours allowed without 24 consecutive hours off duty. */
    public Duration getCanadaDutyLimitWithout24Off() {
        return usa ? none : Duration.standardHours(70);
    }

    /** Canadian sleeper berth split: the two periods together must reach this. */
    public Duration getSleeperSplitLimit(IDriverDaily daily) {
        return usa ? none : TimeUtil.tenHours;
    }

    /** Off duty that counts as a break. */
    public Duration getBreakDuration() {
        return TimeUtil.thirtyMinutes;
    }

    /** US driving allowed before a 30 minute break is required. */
    public Duration getDriveBeforeBreakLimit() {
        return usa ? TimeUtil.eightHours : none;
    }

    private static Duration plusTwoHoursIf(Duration limit, IDriverDaily daily, HosException... exceptions) {
        if (limit.isEqual(none)) return limit;
        for (HosException exception : exceptions) {
            if (daily.getExceptions().contains(exception)) return limit.plus(TimeUtil.twoHours);
        }
        return limit;
    }
}
