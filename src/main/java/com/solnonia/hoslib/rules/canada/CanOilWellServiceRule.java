/*
 * Implements the Canadian oil well service rule, labelled Section 63 in its texts. executeRule
 * applies only when the driver holds an oil well service permit and the cached event is Driving.
 * In that case it pairs a fixed limit of Duration.standardDays(24) with the calculator's daily
 * duty duration. Otherwise it returns the configured Canadian cycle duty limit with zero used.
 * Every text other than the warning is a fixed string, and only the warning reads the computed
 * pair.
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
import com.solnonia.hoslib.rule.HosRules;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class CanOilWellServiceRule implements IDrivingRule {

    private CanadaHosCalculator calculator;

    public CanOilWellServiceRule(CanadaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {

        DurationPair result;

        // Here the permit is the condition that enables the rule, whereas the cycle rules skip
        // permit holders. Both the permit and a Driving event are required.
        if (HosRules.hasOilWellServicePermit(driverDailyCurrent) && cachedEvent.getEventType() == EventType.Driving) {
            // The elapsed value is the calculator's daily duty duration for the current time and
            // daily record.
            Duration elapsed = calculator.getDailyDutyDuration(driverCurrentTime, driverDailyCurrent);
            // standardDays(24) is 24 × 24 = 576 hours, and it is set against the elapsed duration
            // above.
            Duration max = Duration.standardDays(24);

            result = new DurationPair(max, elapsed);
        } else {
            // Without a permit or while not driving, the configured Canadian cycle limit is
            // returned with zero used.
            Duration rem = driverDailyCurrent.getDriveLimits(Region.Canada).getCycleDutyLimit();
            result = new DurationPair(rem, Duration.ZERO);
        }

        return result;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_OIL_WELL_SERVICE;
    }

    @Override
    public String getIconLabel(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {
        // A fixed label that is independent of the pair and the limits.
        return "3";
    }

    @Override
    public String getMessageWarning(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // Only the difference is formatted, rounded to the minute; the 24-day figure in the
        // sentence is fixed text.
        DurationPair durationPair = executeRule(cachedEvent, driverCurrentTime, driverDailyCurrent);

        String message = String.format("Can Section 63. In %s you will exceed your maximum of 24 days without 3 off-duty periods of 24 hours each",
                TimeUtil.formatHoursAndMinutes(TimeUtil.roundToMinute(durationPair.difference)));

        return message;
    }

    @Override
    public String getMessageViolation(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // Fixed text; no calculation runs for the violation message.
        return "Can Section 63. You have exceeded your maximum of 24 days without 3 off-duty periods of 24 hours each";
    }

    @Override
    public String getTitle() {
        return "Can Section 63. 24 Days without 3 off-duty periods of 24 hours each";
    }

    @Override
    public String getToolTipText(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // The tooltip varies only in the formatted selected time.
        return "Can Section 63. 24 Days without 3 off-duty periods of 24 hours each at " + TimeUtil.formatShortDateTime(driverDailySelected);
    }

}
