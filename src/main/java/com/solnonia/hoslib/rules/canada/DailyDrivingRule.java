/*
 * Compares driving time in the current calendar day with the daily drive limit set for Canada on
 * the driver's daily record, and formats the matching warning, violation, title and tooltip texts.
 * Only driving events are measured. executeRule returns a DurationPair of (limit, driving so far),
 * and the warning message runs it again to show the rounded difference. The icon, violation and
 * tooltip read the limit straight from getDailyDriveLimit(daily) and show it in whole hours.
 */
package com.solnonia.hoslib.rules.canada;

import com.solnonia.hoslib.calc.CanadaHosCalculator;
import com.solnonia.hoslib.calc.DurationPair;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IDrivingRule;
import com.solnonia.hoslib.model.impl.DrivingRuleType;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.Region;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class DailyDrivingRule implements IDrivingRule {

    /**
     * Supplies driving durations between two instants; assigned once by the constructor.
     */
    private CanadaHosCalculator calculator;

    public DailyDrivingRule(CanadaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        if (hos.getEventType() == EventType.Driving) {
            // Midnight of triggerTime's local date, the lower bound of the day being measured.
            DateTime startOfDay = triggerTime.toLocalDate().toDateTimeAtStartOfDay();

            Duration todayDrivingTime;

            // Don't roll over the day until it is actually over.
            if (startOfDay.isEqual(triggerTime)) {
                // At exactly midnight the whole previous day is measured instead of an empty
                // interval. A trigger at 00:00 on day D counts driving from 00:00 on D-1 to 00:00
                // on D, while a trigger at 09:30 counts 00:00 to 09:30 on D.
                todayDrivingTime = calculator.getDrivingDuration(startOfDay.minusDays(1), startOfDay);
            } else {
                todayDrivingTime = calculator.getDrivingDuration(startOfDay, triggerTime);
            }

            // The limit is looked up from the daily record on every call, so a change to the
            // record applies at the next evaluation.
            Duration driveHours = daily.getDriveLimits(Region.Canada).getDailyDriveLimit(daily);
            return new DurationPair(driveHours, todayDrivingTime);

        } else {
            // Non-driving events get a limit of hundredThousandDays with zero used time, so this
            // rule counts nothing for them.
            return new DurationPair(TimeUtil.hundredThousandDays, Duration.ZERO);
        }
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_DAILY_DRIVE_HOURS;
    }

    @Override
    public String getIconLabel(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        Duration driveHours = daily.getDriveLimits(Region.Canada).getDailyDriveLimit(daily);
        // getStandardHours drops any minutes, so a limit of 13h30m shows as "13".
        return String.valueOf(driveHours.getStandardHours());
    }

    @Override
    public String getMessageWarning(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        DurationPair dp = executeRule(hos, triggerTime, daily);
        // The remaining time is the pair's difference, rounded to the minute. The hour figure
        // comes from the limit side of the same pair.
        Duration remainingTime = TimeUtil.roundToMinute(dp.difference);
        Duration dailyHours = dp.first;
        return String.format("Can Section 12(1). In %s you will exceed your daily driving limit of %d hours",
                TimeUtil.formatHoursAndMinutes(remainingTime),
                dailyHours.getStandardHours());
    }

    @Override
    public String getMessageViolation(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        // The violation text reads the limit directly and does not call executeRule.
        return String.format("Can Section 12(1). You have exceeded your daily driving time of %d hours",
                daily.getDriveLimits(Region.Canada).getDailyDriveLimit(daily).getStandardHours());
    }

    @Override
    public String getTitle() {
        return "Can Section 12(1). Daily Driving Hours";
    }

    @Override
    public String getToolTipText(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        Duration rule = daily.getDriveLimits(Region.Canada).getDailyDriveLimit(daily);
        return "Can Section 12(1). " + rule.getStandardHours()
                + " Daily Driving Hour Violation at "
                + TimeUtil.formatShortDateTime(alarmTime);
    }
}
