/*
 * Estimates how much of the daily off-duty limit a driver can still use up, picking one of two
 * calculations by whether the daily record is on the Canada south cycle. It also keeps the
 * deferral time stored on the daily record in step with that choice. Both paths return (off-duty
 * limit, limit minus a computed requirement), built from off-duty break, reset and interval
 * durations supplied by the calculator. The south-cycle path reads yesterday's stored deferral to
 * choose its formulas, and may set or clear today's. The other path always clears it. Because
 * executeRule writes to daily, the warning text, which calls it, has the same side effect.
 */
package com.solnonia.hoslib.rules.canada;

import com.solnonia.hoslib.calc.CanadaHosCalculator;
import com.solnonia.hoslib.calc.DurationPair;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IDrivingRule;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.impl.DrivingRuleType;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.hoslib.rule.HosRules;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class DailyOffDutyRule implements IDrivingRule {

    private CanadaHosCalculator calculator;

    public DailyOffDutyRule(CanadaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        // Unlike the other rules here, the event type is not checked, so non-driving events are
        // evaluated too.
        if (HosRules.isCanadaSouthCycle(daily)) {
            return offDutyWithDeferral(hos, triggerTime, daily);
        } else {
            return offDutyWithoutDeferral(hos, triggerTime, daily);
        }
    }

    private DurationPair offDutyWithDeferral(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        IUserPreferences prefs = calculator.getUserPrefs();
        DateTime startOfDay = calculator.toStartOfDayDateTime(triggerTime);

        if (startOfDay.isEqual(triggerTime)) {
            // When triggerTime falls exactly on the start of its day, the window moves back a full
            // day so the day just ended is evaluated. tomorrow then equals triggerTime and
            // remainderTime becomes zero.
            startOfDay = triggerTime.minusDays(1);
        }

        DateTime tomorrow = startOfDay.plusDays(1);
        // The previous day's stored deferral decides which branch runs below; today's record is
        // only written, never read.
        IDriverDaily yesterdayDaily = calculator.getDaily(startOfDay.minusDays(1));

        Duration offDutyBreak = calculator.getOffDutyBreakDuration(startOfDay, triggerTime);
        Duration offDutyReset = calculator.getOffDutyResetDuration(startOfDay, triggerTime);

        // The calculator's interval between start of day and triggerTime is extended by the time
        // left until tomorrow.
        Duration offDutyInterval = calculator.findOffDutyInterval(startOfDay, triggerTime).toDuration().plus(new Duration(triggerTime, tomorrow));

        // Time left until the end of the day
        Duration remainderTime = new Duration(triggerTime, tomorrow);

        Duration hosLimit = daily.getDriveLimits(Region.Canada).getDailyOffDutyLimit(daily);

        // Deferral formulas apply only when preferences allow it and the day has neither a Canada
        // special permit nor adverse driving conditions. Otherwise the plain calculation at the
        // bottom runs.
        if (prefs.isCanUseOffDutyDeferral() && !HosRules.hasCanadaSpecialPermit(daily) && !HosRules.hasAdverseDrivingConditions(daily)) {
            Duration offDutyHoursRequired;

            if (yesterdayDaily.getCanOffDutyDeferral() == null) {
                Duration available1 = offDutyBreak.plus(remainderTime).minus(Duration.standardHours(10L));
                Duration available2 = offDutyReset.plus(remainderTime).minus(Duration.standardHours(2L));
                // Example: a 6h off-duty break with 3h left in the day gives available1 = 6+3-10 =
                // -1h. A 2h reset gives available2 = 2+3-2 = 3h, so the requirement is the
                // shorter, -1h.
                offDutyHoursRequired = TimeUtil.shorterOf(available1, available2);

                // Check to see if we need a deferral
                if (prefs.isCanUseOffDutyDeferral() && offDutyHoursRequired.isShorterThan(Duration.ZERO) && !offDutyHoursRequired.isShorterThan(Duration.standardHours(-2))) {

                    // The requirement is negative here, so the stored time lies before
                    // triggerTime; -1h at 20:00 stores 19:00.
                    daily.setCanOffDutyDeferral(triggerTime.plus(offDutyHoursRequired));

                    // And let's go ahead and bump the off duty required by 2 hours on this day
                    available1 = offDutyHoursRequired.plus(Duration.standardHours(2));
                    available2 = offDutyInterval.minus(Duration.standardHours(8L));
                    // Continuing the example, -1h + 2h = 1h, and an off-duty interval of 10h gives
                    // 10-8 = 2h, so the requirement becomes 1h.
                    offDutyHoursRequired = TimeUtil.shorterOf(available1, available2);

                } else {
                    daily.setCanOffDutyDeferral(null);
                }

            } else {
                // Yesterday already carries a deferral, so four bounds are computed and the
                // smallest becomes the requirement.
                Duration maxDeferral13 = offDutyBreak.plus(remainderTime).minus(offDutyReset).minus(hosLimit);

                // Off duty time of today and the previous day, less 20 hours
                Duration deferralDaysStart = offDutyBreak.plus(calculator.getOffDutyBreakDuration(startOfDay.minusDays(1), startOfDay)).minus(Duration.standardHours(20L)).plus(remainderTime);

                // 26 hours less the driving time of the previous day and today
                Duration drivingPrevious = calculator.getDrivingDuration(startOfDay.minusDays(1), startOfDay);
                Duration drivingToday = calculator.getDrivingDuration(startOfDay, triggerTime);
                Duration maxDeferral24 = Duration.standardHours(26L).minus(drivingToday.plus(drivingPrevious));

                // Off-duty interval, including the rest of the day, less eight hours.
                Duration maxDeferral16 = offDutyInterval.minus(Duration.standardHours(8L));

                // Always take the smallest of these
                offDutyHoursRequired = TimeUtil.shortestOf(maxDeferral13, deferralDaysStart, maxDeferral24, maxDeferral16);
            }

            // With a limit of 10h and a requirement of 1h the pair is (10h, 9h). A negative
            // requirement makes the second element exceed the limit.
            Duration drivingHours = hosLimit.minus(offDutyHoursRequired);
            return new DurationPair(hosLimit, drivingHours);

        } else { // No deferral is necessary

            // available1 is off-duty break plus the rest of the day beyond the limit; available2
            // is reset time plus the rest of the day.
            Duration available1 = offDutyBreak.plus(remainderTime).minus(hosLimit);
            Duration available2 = offDutyReset.plus(remainderTime);

            Duration marginOfError = Duration.ZERO;
            // The 2h margin applies only without a special permit or adverse conditions. In this
            // branch that means the deferral preference was off.
            if (!HosRules.hasCanadaSpecialPermit(daily) && !HosRules.hasAdverseDrivingConditions(daily)) {
                marginOfError = Duration.standardHours(2L);
            }

            Duration offDutyHoursRequired = TimeUtil.shorterOf(available1, available2.minus(marginOfError));
            // Any deferral stored on today's record is cleared on this path.
            daily.setCanOffDutyDeferral(null);

            Duration driveHours = hosLimit.minus(offDutyHoursRequired);

            return new DurationPair(hosLimit, driveHours);
        }
    }

    private DurationPair offDutyWithoutDeferral(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        DateTime startOfDay = calculator.toStartOfDayDateTime(triggerTime);

        if (startOfDay.isEqual(triggerTime)) {
            startOfDay = triggerTime.minusDays(1);
        }

        DateTime tomorrow = startOfDay.plusDays(1);

        // The non-south-cycle path always clears today's stored deferral.
        daily.setCanOffDutyDeferral(null);

        // The window starts at startOfDay as adjusted above, so a midnight trigger covers the
        // whole previous day.
        Duration offDutyDuration = calculator.getOffDutyBreakDuration(startOfDay, triggerTime);

        // Add the time to the end of the day
        offDutyDuration = offDutyDuration.plus(new Duration(triggerTime, tomorrow));

        Duration driveLimit = daily.getDriveLimits(Region.Canada).getDailyOffDutyLimit(daily);
        Duration remainingOffDuty = driveLimit;
        Duration offDutyRequiredRemaining = offDutyDuration.minus(driveLimit);

        // The result equals twice the limit minus the projected off-duty time. With a limit of 8h,
        // 2h off duty so far and 10h left in the day, offDutyDuration is 12h,
        // offDutyRequiredRemaining is 4h and the second element is 8-4 = 4h.
        remainingOffDuty = remainingOffDuty.minus(offDutyRequiredRemaining);

        return new DurationPair(driveLimit, remainingOffDuty);
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_DAILY_OFF_DUTY_HOURS;
    }

    @Override
    public String getIconLabel(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        Duration driveHours = daily.getDriveLimits(Region.Canada).getDailyOffDutyLimit(daily);
        // Whole hours of the daily off-duty limit; any minutes are dropped.
        return String.valueOf(driveHours.getStandardHours());
    }

    @Override
    public String getMessageWarning(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        // Running executeRule here also updates the deferral stored on daily.
        DurationPair dp = this.executeRule(hos, triggerTime, daily);
        Duration remainingTime = TimeUtil.roundToMinute(dp.difference);
        Duration dailyHours = dp.first;
        return String.format("Can Section 14. You must go off duty in %s or you will be unable to satisfy your daily off duty requirements of %d hours",
                TimeUtil.formatHoursAndMinutes(remainingTime), dailyHours.getStandardHours());
    }

    @Override
    public String getMessageViolation(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        // Reads the limit directly and does not touch the stored deferral.
        return String.format("Can Section 14. You will be unable to meet your daily off duty requirement of %d hours",
                daily.getDriveLimits(Region.Canada).getDailyOffDutyLimit(daily).getStandardHours());
    }

    @Override
    public String getTitle() {
        return "Can Section 14. Daily Off Duty Hours";
    }

    @Override
    public String getToolTipText(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        Duration rule = daily.getDriveLimits(Region.Canada).getDailyOffDutyLimit(daily);
        return "Can Section 14. " + rule.getStandardHours()
                + " Daily Off Duty Violation at "
                + TimeUtil.formatShortDateTime(alarmTime);
    }
}
