/*
 * Classifies how a fired violation is cleared: by a shift reset still ahead, else by a cycle reset
 * still ahead, else by neither. The constructor computes everything once from the account's HOS
 * algorithm, and the getters only return the stored results.
 */
package com.solnonia.vtlib.service_violation;

import com.solnonia.hoslib.calc.DurationPair;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IVtAccount;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Works out which reset clears a violation, when it completes and the duration it leaves.
 */
public class ViolationReset {
    private ResetType resetType;
    private DateTime resetTime;
    private Duration resetDuration;


    /** Calculate when reset to removed the fired violation
     * @param account IVtAccount
     * @param dateTime The violation warning date
     */
    public ViolationReset(IVtAccount account, final DateTime dateTime) {
        final IHosAlgorithm hosAlg = account.getHosAlg();
        final IDriverDaily driverDaily = hosAlg.getDaily(dateTime);

        // Adds the difference part of calcShiftResetComplete to the warning time; with a
        // difference of 10 hours, a 10:00 warning gives 20:00.
        DateTime shiftResetTime = dateTime.plus(hosAlg.calcShiftResetComplete(dateTime).difference);
        // Both values are evaluated at the shift reset instant, so the remaining time reflects the
        // state after that reset.
        DurationPair cycleDutyHours = hosAlg.calcCycleDutyHours(shiftResetTime, driverDaily);
        DurationPair shiftDriveHours = hosAlg.calcShiftDriveHours(shiftResetTime, driverDaily);
        Duration shiftRemaining = TimeUtil.shorterOf(cycleDutyHours.difference, shiftDriveHours.first);
        DateTime cycleResetTime = dateTime.plus(hosAlg.calcCycleResetComplete(dateTime).difference);

        // A zero difference makes shiftResetTime equal dateTime, which is not after it, so the
        // cycle branch decides.
        if (shiftResetTime.isAfter(dateTime)) {
            resetType = ResetType.SHIFT_RESET;
            resetDuration = shiftRemaining;
            resetTime = shiftResetTime;
        } else {
            if (cycleResetTime.isAfter(dateTime)) {
                resetType = ResetType.CYCLE_RESET;
                resetDuration = shiftDriveHours.first;
                resetTime = cycleResetTime;
            } else {
                // With neither reset ahead, the type is NA and the time is the cycle reset
                // instant, which is at or before the warning.
                resetType = ResetType.NA;
                resetDuration = shiftDriveHours.first;
                resetTime = cycleResetTime;
            }
        }
    }

    public DateTime getResetTime() {
        return resetTime;
    }

    public Duration getResetDuration() {
        return resetDuration;
    }

    public ResetType getResetType() {
        return resetType;
    }
}
