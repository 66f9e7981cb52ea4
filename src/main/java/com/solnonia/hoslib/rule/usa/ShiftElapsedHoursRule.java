/*
 * Implements the USA shift duty-span rule, checking elapsed time in the shift rather than driving
 * time. executeRule asks UsaHosCalculator.calcShiftElapsedHours for the pair only while the cached
 * event is Driving. The icon, violation and tooltip texts resolve the limit through
 * getShiftElapsedLimit with the daily record passed in. The warning formats the pair from
 * executeRule.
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

public class ShiftElapsedHoursRule implements IDrivingRule {

    private UsaHosCalculator calculator;

    public ShiftElapsedHoursRule(UsaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {

        // Any event other than Driving returns the hundred-thousand-day limit with zero used, so
        // the span is only counted down while the driver is driving.
        if (cachedEvent.getEventType() != EventType.Driving)
            return new DurationPair(TimeUtil.hundredThousandDays, Duration.ZERO);

        // Both the current time and the daily record are forwarded, and the calculator's pair is
        // returned unchanged.
        return calculator.calcShiftElapsedHours(driverCurrentTime, driverDailyCurrent);
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.SHIFT_ELAPSED_HOURS;
    }

    @Override
    public String getIconLabel(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {
        // The limit depends on the daily record, so the label is computed on each call. A span
        // limit of 14h 0m yields "14".
        Duration max = driverDailyCurrent.getDriveLimits(Region.USA).getShiftElapsedLimit(driverDailyCurrent);
        return String.valueOf(max.getStandardHours());
    }

    @Override
    public String getMessageWarning(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // Recomputes the pair. The difference is rounded to the minute and formatted as hours and
        // minutes, and the whole hours of first fill the limit.
        DurationPair durationPair = executeRule(cachedEvent, driverCurrentTime, driverDailyCurrent);

        return String.format("In %s you will exceed your shift duty span limit of %d hours", TimeUtil.formatHoursAndMinutes(TimeUtil.roundToMinute(durationPair.difference)),
                durationPair.first.getStandardHours());
    }

    @Override
    public String getMessageViolation(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // Reads the span limit directly rather than through executeRule, so it gives the
        // configured hours whatever the event type.
        return String.format("You have exceeded your shift duty span limit of %d hours", driverDailyCurrent.getDriveLimits(Region.USA).getShiftElapsedLimit(driverDailyCurrent).getStandardHours());
    }

    @Override
    public String getTitle() {
        return "Duty Span Hours In Shift";
    }

    @Override
    public String getToolTipText(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // Builds the tooltip from the span limit hours and the selected time. For example, a
        // 14-hour limit gives "14 Shift Duty Span Hour Violation at" followed by the formatted
        // time.
        return String.valueOf(driverDailyCurrent.getDriveLimits(Region.USA).getShiftElapsedLimit(driverDailyCurrent).getStandardHours()) + " Shift Duty Span Hour Violation at " + TimeUtil.formatShortDateTime(driverDailySelected);
    }

}
