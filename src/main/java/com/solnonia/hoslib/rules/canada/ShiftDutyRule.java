/*
 * Compares on-duty time within the current shift, as the calculator reports it for triggerTime,
 * with the shift duty limit set for Canada on the daily record, and formats the matching warning,
 * violation, title and tooltip texts. Only driving events are measured. Others get
 * hundredThousandDays with zero used time. The warning runs executeRule again and shows the
 * rounded difference. The icon, violation and tooltip read getShiftDutyLimit(daily) directly in
 * whole hours.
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

public class ShiftDutyRule implements IDrivingRule {

    /**
     * Supplies shift duty hours; assigned once by the constructor.
     */
    private CanadaHosCalculator calculator;

    public ShiftDutyRule(CanadaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        if (hos.getEventType() == EventType.Driving) {

            // Computed from triggerTime alone; daily is not passed to the calculator.
            Duration shiftHours = calculator.getShiftDutyHours(triggerTime);

            // driveHours holds the shift duty limit from getShiftDutyLimit, read fresh from the
            // daily record on each call.
            Duration driveHours = daily.getDriveLimits(Region.Canada).getShiftDutyLimit(daily);
            return new DurationPair(driveHours, shiftHours);

        } else {
            // Non-driving events never count against the limit, because the used side is zero and
            // the limit is hundredThousandDays.
            return new DurationPair(TimeUtil.hundredThousandDays, Duration.ZERO);
        }

    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_SHIFT_DUTY_HOURS;
    }

    @Override
    public String getIconLabel(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        Duration driveHours = daily.getDriveLimits(Region.Canada).getShiftDutyLimit(daily);
        // Truncated to whole hours, so 14h45m is labelled "14".
        return String.valueOf(driveHours.getStandardHours());
    }

    @Override
    public String getMessageWarning(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        DurationPair dp = this.executeRule(hos, triggerTime, daily);
        // The difference is rounded to the minute before formatting. The hour figure is the limit
        // side of the same pair.
        Duration remainingTime = TimeUtil.roundToMinute(dp.difference);
        Duration dailyHours = dp.first;
        return String.format("Can Section 13(2). In %s you will exceed your shift duty limit of %d hours",
                TimeUtil.formatHoursAndMinutes(remainingTime), dailyHours.getStandardHours());
    }

    @Override
    public String getMessageViolation(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        // Reads the limit directly, without running executeRule.
        return String.format("Can Section 13(2). You have exceeded your shift duty time of %d hours",
                daily.getDriveLimits(Region.Canada).getShiftDutyLimit(daily).getStandardHours());
    }

    @Override
    public String getTitle() {
        return "Can Section 13(2). Duty (Work) Hours In Shift";
    }

    @Override
    public String getToolTipText(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        Duration rule = daily.getDriveLimits(Region.Canada).getShiftDutyLimit(daily);
        return "Can Section 13(2). " + rule.getStandardHours()
                + " Shift Duty Hour Violation at "
                + TimeUtil.formatShortDateTime(alarmTime);
    }
}
