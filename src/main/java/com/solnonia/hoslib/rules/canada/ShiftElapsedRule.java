/*
 * Checks elapsed shift time for driving events by taking the whole DurationPair, limit and used
 * time, from the calculator's calcShiftElapsedHours. The icon, violation and tooltip texts take
 * the limit from getShiftElapsedLimit on the daily record instead. The warning runs executeRule
 * again, so its hour figure comes from the calculator's pair rather than from
 * getShiftElapsedLimit. Non-driving events get hundredThousandDays with zero used.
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

public class ShiftElapsedRule implements IDrivingRule {

    /**
     * Computes the elapsed-time pair for the shift; assigned once by the constructor.
     */
    private CanadaHosCalculator calculator;

    public ShiftElapsedRule(CanadaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        if (hos.getEventType() != EventType.Driving) {
            return new DurationPair(TimeUtil.hundredThousandDays, Duration.ZERO);
        } else {
            // Unlike the sibling rules, both sides of the pair come from the calculator, which
            // also receives daily.
            return calculator.calcShiftElapsedHours(triggerTime, daily);
        }
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_SHIFT_ELAPSED_HOURS;
    }

    @Override
    public String getIconLabel(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        Duration driveHours = daily.getDriveLimits(Region.Canada).getShiftElapsedLimit(daily);
        // Whole hours of the elapsed limit from the daily record; any minutes are dropped.
        return String.valueOf(driveHours.getStandardHours());
    }

    @Override
    public String getMessageWarning(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        DurationPair dp = this.executeRule(hos, triggerTime, daily);
        // Rounded to the minute before formatting as hours and minutes.
        Duration remainingTime = TimeUtil.roundToMinute(dp.difference);
        Duration dailyHours = dp.first;
        return String.format("Can Section 13(3). In %s you will exceed your shift duty elapsed limit of %d hours",
                TimeUtil.formatHoursAndMinutes(remainingTime), dailyHours.getStandardHours());
    }

    @Override
    public String getMessageViolation(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        // Reads the limit from the daily record, not from the calculator's pair.
        return String.format("Can Section 13(3). You have exceeded your shift duty elapsed limit of %d hours",
                daily.getDriveLimits(Region.Canada).getShiftElapsedLimit(daily).getStandardHours());
    }

    @Override
    public String getTitle() {
        return "Can Section 13(3). Driving after 16 hours of elapsed time";
    }

    @Override
    public String getToolTipText(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        Duration rule = daily.getDriveLimits(Region.Canada).getShiftElapsedLimit(daily);
        return "Can Section 13(3). " + rule.getStandardHours()
                + " Shift Duty Hour Window Violation at "
                + TimeUtil.formatShortDateTime(alarmTime);
    }
}
