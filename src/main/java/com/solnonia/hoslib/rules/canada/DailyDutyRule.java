/*
 * Compares driving plus on-duty time in the current calendar day with the daily duty limit set for
 * Canada on the daily record, and formats the matching warning, violation, title and tooltip
 * texts. Only driving events are measured. Other events get a very large limit with zero used
 * time. The warning message runs executeRule again to show the rounded difference. The icon,
 * violation and tooltip read getDailyDutyLimit(daily) directly and show it in whole hours.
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

public class DailyDutyRule implements IDrivingRule {

    /**
     * Supplies driving and on-duty durations between two instants; assigned once by the
     * constructor.
     */
    private CanadaHosCalculator calculator;

    public DailyDutyRule(CanadaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        if (hos.getEventType() == EventType.Driving) {
            DateTime startOfDay = triggerTime.toLocalDate().toDateTimeAtStartOfDay();

            Duration todayDrivingTime;

            // Don't roll over the day until it is really over
            if (startOfDay.isEqual(triggerTime)) {
                // A trigger at exactly 00:00 on day D measures from 00:00 on D-1 to 00:00 on D, so
                // the finished day is still reported. A trigger at 14:15 on D measures 00:00 to
                // 14:15.
                todayDrivingTime = calculator.getDrivingOnDutyDuration(startOfDay.minusDays(1), startOfDay);
            } else {
                // todayDrivingTime holds driving plus on-duty time here, not driving alone.
                todayDrivingTime = this.calculator.getDrivingOnDutyDuration(startOfDay, triggerTime);
            }

            // driveHours holds the daily duty limit from getDailyDutyLimit, read fresh from the
            // daily record on each call.
            Duration driveHours = daily.getDriveLimits(Region.Canada).getDailyDutyLimit(daily);
            return new DurationPair(driveHours, todayDrivingTime);

        } else {
            // Non-driving events return hundredThousandDays with zero used, so they never approach
            // the limit.
            return new DurationPair(TimeUtil.hundredThousandDays, Duration.ZERO);
        }

    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_DAILY_DUTY_HOURS;
    }

    @Override
    public String getIconLabel(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        Duration driveHours = daily.getDriveLimits(Region.Canada).getDailyDutyLimit(daily);
        // Truncated to whole hours, so a limit of 14h45m is labelled "14".
        return String.valueOf(driveHours.getStandardHours());
    }

    @Override
    public String getMessageWarning(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        DurationPair dp = executeRule(hos, triggerTime, daily);
        // The difference is rounded to the minute before formatting. The hour figure is the limit
        // side of the same pair.
        Duration remainingTime = TimeUtil.roundToMinute(dp.difference);
        Duration dailyHours = dp.first;
        return String.format("Can Section 12(2). In %s you will exceed your daily duty limit of %d hours",
                TimeUtil.formatHoursAndMinutes(remainingTime),
                dailyHours.getStandardHours());
    }

    @Override
    public String getMessageViolation(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        // Reads the limit directly, without running executeRule.
        return String.format("Can Section 12(2). You have exceeded your daily duty time of %d hours",
                daily.getDriveLimits(Region.Canada).getDailyDutyLimit(daily).getStandardHours());
    }

    @Override
    public String getTitle() {
        return "Can Section 12(2). Daily Duty Hours";
    }

    @Override
    public String getToolTipText(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        Duration rule = daily.getDriveLimits(Region.Canada).getDailyDutyLimit(daily);
        return "Can Section 12(2). " + rule.getStandardHours()
                + " Daily Duty Hour Violation at "
                + TimeUtil.formatShortDateTime(alarmTime);
    }
}
