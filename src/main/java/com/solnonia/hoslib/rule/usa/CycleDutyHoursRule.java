/*
 * Implements the USA cycle duty-hours rule. While the cached event is Driving, executeRule asks
 * the UsaHosCalculator for the pair of cycle limit and time left. The icon, violation and tooltip
 * texts take their hour count from the driver's USA cycle duty limit. The warning takes its hours
 * from the computed pair and adds the cycle period in days from the same limits object.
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

public class CycleDutyHoursRule implements IDrivingRule {

    /**
     * The shared calculator is the rule's only state. It is set once in the constructor and read
     * by executeRule.
     */
    private UsaHosCalculator calculator;

    public CycleDutyHoursRule(UsaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {

        // The cycle limit is only evaluated while the cached event is driving.
        if (cachedEvent.getEventType() != EventType.Driving)
            return new DurationPair(TimeUtil.hundredThousandDays, Duration.ZERO);

        // The current time and the daily record are passed through unchanged; this rule adds no
        // adjustment of its own to the calculator's pair.
        return calculator.calcCycleDutyHours(driverCurrentTime, driverDailyCurrent);
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CYCLE_DUTY_HOURS;
    }

    @Override
    public String getIconLabel(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {
        // The icon shows the configured cycle limit in whole hours. getStandardHours truncates, so
        // a limit of 70h 30m would show 70.
        return String.valueOf(driverDailyCurrent.getDriveLimits(Region.USA).getCycleDutyLimit().getStandardHours());
    }

    @Override
    public String getMessageWarning(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // The warning depends on executeRule, so for a non-driving event it formats the
        // hundred-thousand-day pair returned there.
        DurationPair values = executeRule(cachedEvent, driverCurrentTime, driverDailyCurrent);

        // getCyclePeriod().getDays() supplies the day count. For example, a period of 8 days with
        // a pair limit of 70 hours reads "8 days cycle limit of 70 hours".
        return String.format("In %s you will exceed your maximum %d days cycle limit of %d hours",
                TimeUtil.formatHoursAndMinutes(TimeUtil.roundToMinute(values.difference)),
                driverDailyCurrent.getDriveLimits(Region.USA).getCyclePeriod().getDays(), values.first.getStandardHours());
    }

    @Override
    public String getMessageViolation(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // The violation reads the limit directly and does not rerun executeRule, so it does not
        // depend on the event type.
        return String.format("You have exceeded your maximum cycle duty time of %d hours",
                driverDailyCurrent.getDriveLimits(Region.USA).getCycleDutyLimit().getStandardHours());
    }

    @Override
    public String getTitle() {
        return "Cycle Duty Hours";
    }

    @Override
    public String getToolTipText(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // Concatenates the limit hours with the selected time. For example, a 70-hour limit gives
        // "70 Hour Cycle Violation at" followed by the formatted time.
        return String.valueOf(driverDailyCurrent.getDriveLimits(Region.USA).getCycleDutyLimit().getStandardHours()) + " Hour Cycle Violation at " + TimeUtil.formatShortDateTime(driverDailySelected);
    }

}
