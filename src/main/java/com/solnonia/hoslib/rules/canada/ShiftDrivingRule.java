/*
 * Compares driving time within the current shift, as the calculator reports it for triggerTime,
 * with the shift drive limit set for Canada on the daily record, and produces the matching
 * warning, violation, title and tooltip texts. Only driving events are measured. Others get a
 * limit of hundredThousandDays with zero used. The warning runs executeRule again and shows the
 * pair's difference rounded to the minute. The icon, violation and tooltip read the limit directly
 * as whole hours.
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

public class ShiftDrivingRule implements IDrivingRule {

    /**
     * Supplies shift driving hours; assigned once by the constructor.
     */
    private CanadaHosCalculator calculator;

    public ShiftDrivingRule(CanadaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        if (hos.getEventType() == EventType.Driving) {
            // Shift hours depend only on triggerTime. daily is used for the limit but is not
            // passed to the calculator here.
            Duration shiftHours = calculator.getShiftDriveHours(triggerTime);

            // The limit is read from the daily record on each call, so a change there shows at the
            // next evaluation.
            Duration driveHours = daily.getDriveLimits(Region.Canada).getShiftDriveLimit(daily);
            return new DurationPair(driveHours, shiftHours);

        } else {
            // Non-driving events report zero used time against an oversized limit, so this rule
            // counts nothing for them.
            return new DurationPair(TimeUtil.hundredThousandDays, Duration.ZERO);
        }

    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_SHIFT_DRIVE_HOURS;
    }

    @Override
    public String getIconLabel(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        Duration driveHours = daily.getDriveLimits(Region.Canada).getShiftDriveLimit(daily);
        // getStandardHours truncates, so a limit of 13h30m is labelled "13".
        return String.valueOf(driveHours.getStandardHours());
    }

    @Override
    public String getMessageWarning(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        DurationPair dp = this.executeRule(hos, triggerTime, daily);
        // The remaining time is the pair's difference, rounded to the minute. The hour figure is
        // the limit side of the same pair.
        Duration remainingTime = TimeUtil.roundToMinute(dp.difference);
        Duration dailyHours = dp.first;
        return String.format("Can Section 13(1). In %s you will exceed your shift driving limit of %d hours",
                TimeUtil.formatHoursAndMinutes(remainingTime), dailyHours.getStandardHours());
    }

    @Override
    public String getMessageViolation(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        // The violation text reads the limit directly and does not call executeRule.
        return String.format("Can Section 13(1). You have exceeded your shift driving time of %d hours",
                daily.getDriveLimits(Region.Canada).getShiftDriveLimit(daily).getStandardHours());
    }

    @Override
    public String getTitle() {
        return "Can Section 13(1). Driving Hours In Shift";
    }

    @Override
    public String getToolTipText(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        Duration rule = daily.getDriveLimits(Region.Canada).getShiftDriveLimit(daily);
        return "Can Section 13(1). " + rule.getStandardHours()
                + " Shift Driving Hour Violation at "
                + TimeUtil.formatShortDateTime(alarmTime);
    }
}
