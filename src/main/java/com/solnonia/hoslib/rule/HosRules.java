/*
 * Answers yes-or-no questions about which hours-of-service rules apply to a driver's day, using
 * the day's exception set, its US and Canadian cycles and a region. Every method is static and
 * reads only its arguments, so the methods can be called in any order and share no state. regionOf
 * maps a cycle to the region that owns it.
 */
package com.solnonia.hoslib.rule;

import com.solnonia.hoslib.calc.DriveLimits;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.impl.Cycle;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.model.impl.Region;

import java.util.EnumSet;

import org.joda.time.Duration;

public class HosRules {
	
	/**
	 * Canada always gives false. For USA days with none of the four listed exceptions, the answer
	 * depends only on whether the cycle duty limit for the day's US cycle and cargo is above zero.
	 * The hours the driver has already used are not checked.
	 */
	public static boolean hasCycleTimeRemaining(Region r, IDriverDaily day) {
        if (r == Region.Canada) {
            return false;
        }
        
        EnumSet<HosException> exceptions = day.getExceptions();

        if (exceptions.contains(HosException.ShortHaulNoBreak)
                || exceptions.contains(HosException.ShortHaulNoLog)
                || exceptions.contains(HosException.EmergencyConditions)
                || exceptions.contains(HosException.Agricultural) ) {
            return false;
        }

        DriveLimits driveLimits = DriveLimits.forCycle(day.getCycleUsa(), day.getCargo());
        Duration cycleTimeLeft = driveLimits.getCycleDutyLimit();

        return cycleTimeLeft.isLongerThan(Duration.ZERO);
    }

    public static boolean hasLogExemption(IDriverDaily day, Region region) {
        boolean result = false;
        EnumSet<HosException> exceptions = day.getExceptions();

        // Any region other than USA, including null, is checked against the Canadian exceptions.
        if (region == Region.USA) {
            // Unlike hasNoLogException, emergency conditions also count here, so every day for
            // which hasNoLogException is true in a region is true here too.
            boolean hasEhcpOrNoLog = (exceptions.contains(HosException.EmergencyConditions)
                    || exceptions.contains(HosException.ShortHaulNoLog)
                    || exceptions.contains(HosException.Agricultural));

            if (hasEhcpOrNoLog) {
                result = true;
            }
        } else {
            boolean hasEhcpOrNoLog = (exceptions.contains(HosException.CanEmergencyConditions)
                    || exceptions.contains(HosException.CanLocalNoLog));

            if (hasEhcpOrNoLog) {
                result = true;
            }
        }

        return result;
    }

    public static boolean hasNoLogException(IDriverDaily day, Region region) {
        EnumSet<HosException> exceptions = day.getExceptions();
        boolean result;

        // As in hasLogExemption, any non-USA region falls to the Canadian check.
        if (region == Region.USA) {
            result = exceptions.contains(HosException.ShortHaulNoLog)
                    || exceptions.contains(HosException.Agricultural);
        } else {
            result = exceptions.contains(HosException.CanLocalNoLog);
        }

        return result;
    }

    public static boolean isOilFieldException(IDriverDaily day) {
        EnumSet<HosException> exceptions = day.getExceptions();
        // Both conditions must hold: the exception alone, under any other US cycle, gives false.
        return exceptions.contains(HosException.OilFieldOperations)
                && day.getCycleUsa() == Cycle.US70hr8days;
    }

    public static boolean hasTwentyFourHourRestart(IDriverDaily day) {
        EnumSet<HosException> exceptions = day.getExceptions();

        return exceptions.contains(HosException.TwentyFourHourRestart);
    }

    public static boolean isAlaskaCycle(IDriverDaily day) {
        return day.getCycleUsa() == Cycle.Alaska70hr7days
                || day.getCycleUsa() == Cycle.Alaska80hr8days;
    }

    public static boolean isCanadaSevenDayCycle(IDriverDaily day) {
        Cycle can = day.getCycleCan();
        return can == Cycle.Can70hr7daysSouth || can == Cycle.Can80hr7daysNorth;
    }

    public static boolean isCanadaFourteenDayCycle(IDriverDaily day) {
        Cycle can = day.getCycleCan();
        return can == Cycle.Can120hr14daysSouth || can == Cycle.Can120hr14daysNorth;
    }

    public static boolean hasOilWellServicePermit(IDriverDaily day) {
        return day.getExceptions().contains(HosException.CanOilWellServicePermit);
    }

    public static boolean hasCanadaSpecialPermit(IDriverDaily day) {
        return day.getExceptions().contains(HosException.CanSpecialPermit);
    }

    /**
     * A deferral is counted as present whenever the day holds any non-null deferral value. Its
     * contents are not checked.
     */
    public static boolean hasCanOffDutyDeferral(IDriverDaily day) {
        return day.getCanOffDutyDeferral() != null;
    }

    public static boolean hasAdverseDrivingConditions(IDriverDaily day) {
        return day.getExceptions().contains(HosException.CanAdverseDrivingConditions);
    }

    public static boolean isCanadaSouthCycle(IDriverDaily day) {
        return day.getCycleCan() == Cycle.Can70hr7daysSouth
                || day.getCycleCan() == Cycle.Can120hr14daysSouth;
    }

    /**
     * Example: Texas70Hr7days maps to USA and Can80hr7daysNorth maps to Canada. Any cycle not
     * listed in the switch returns null, and a null cycle makes the switch throw a
     * NullPointerException.
     */
    public static Region regionOf(Cycle cycle) {
        Region result = null;

        switch (cycle) {
            case Can70hr7daysSouth:
            case Can120hr14daysSouth:
            case Can80hr7daysNorth:
            case Can120hr14daysNorth:
                result = Region.Canada;
                break;

            case US70hr8days:
            case US60hr7days:
            case Alaska80hr8days:
            case Alaska70hr7days:
            case California80hr8days:
            case Texas70Hr7days:
                result = Region.USA;
                break;
        }

        return result;
    }

}
