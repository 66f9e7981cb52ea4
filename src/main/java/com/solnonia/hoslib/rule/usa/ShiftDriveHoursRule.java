/*
 * Implements the USA shift driving-hours rule through UsaHosCalculator.calcShiftDriveHours,
 * evaluated only when the cached event is Driving. The shift drive limit is resolved by
 * getShiftDriveLimit, with the daily record passed back in, so the hours shown in the icon,
 * violation and tooltip can vary with that day's data. The warning instead uses the limit carried
 * in the computed pair, together with its rounded difference.
 */
package com.solnonia.hoslib.rule.usa;

import com.solnonia.hoslib.calc.DurationPair;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.calc.UsaHosCalculator;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IDrivingRule;
import com.solnonia.hoslib.model.impl.DrivingRuleType;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.Region;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class ShiftDriveHoursRule implements IDrivingRule {

    /**
     * The calculator is the rule's only field. It is assigned once and used only inside
     * executeRule.
     */
    private UsaHosCalculator calculator;

    public ShiftDriveHoursRule(UsaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {
        // Non-driving events get the hundred-thousand-day limit with zero used, the same pair the
        // other USA rules return in that case.
        if (cachedEvent.getEventType() != EventType.Driving)
            return new DurationPair(TimeUtil.hundredThousandDays, Duration.ZERO);

        // The calculator receives the daily record as well as the current time, and its pair is
        // returned as is.
        return calculator.calcShiftDriveHours(driverCurrentTime, driverDailyCurrent);
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.SHIFT_DRIVE_HOURS;
    }

    @Override
    public String getIconLabel(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {
        // getShiftDriveLimit takes the daily record as an argument, so the label is computed again
        // from that day's data on every call. The hours are truncated, so 11h 0m gives "11".
        return String.valueOf(driverDailyCurrent.getDriveLimits(Region.USA).getShiftDriveLimit(driverDailyCurrent).getStandardHours());
    }

    @Override
    public String getMessageWarning(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // The pair is recomputed here, so the warning reflects the moment it is requested. Its
        // first field supplies the limit hours and its difference supplies the time shown.
        DurationPair values = executeRule(cachedEvent, driverCurrentTime, driverDailyCurrent);

        return String.format("In %s you will exceed your shift driving limit of %d hours",
                TimeUtil.formatHoursAndMinutes(TimeUtil.roundToMinute(values.difference)),
                values.first.getStandardHours());
    }

    @Override
    public String getMessageViolation(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // Uses the same per-day limit lookup as the icon, so the two always agree on the hour
        // count.
        return String.format("You have exceeded your shift driving time of %d hours",
                driverDailyCurrent.getDriveLimits(Region.USA).getShiftDriveLimit(driverDailyCurrent).getStandardHours());
    }

    @Override
    public String getTitle() {
        return "Driving Hours In Shift";
    }

    @Override
    public String getToolTipText(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // Concatenates the limit hours with the selected time. For example, an 11-hour limit gives
        // "11 Shift Driving Hour Violation at" followed by the formatted time.
        return String.valueOf(driverDailyCurrent.getDriveLimits(Region.USA).getShiftDriveLimit(driverDailyCurrent).getStandardHours()) + " Shift Driving Hour Violation at " + TimeUtil.formatShortDateTime(driverDailySelected);
    }

}
