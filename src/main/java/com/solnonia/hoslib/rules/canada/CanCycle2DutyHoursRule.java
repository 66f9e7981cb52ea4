/*
 * Implements the Canadian fourteen-day cycle duty-hours rule, labelled Section 27(a) in its texts.
 * executeRule follows the same pattern as the seven-day rule. The calculator's cycle duty
 * computation runs only for a driver on the fourteen-day cycle who is driving and holds no oil
 * well service permit. Otherwise the configured Canadian cycle duty limit is returned with zero
 * used. The display texts have the 120-hour figure written into them, so only the warning depends
 * on the computed pair.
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

public class CanCycle2DutyHoursRule implements IDrivingRule {

    private CanadaHosCalculator calculator;

    public CanCycle2DutyHoursRule(CanadaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {

        DurationPair durationPair;

        // All three conditions must hold. A driver on the seven-day cycle, one not driving, or a
        // permit holder takes the else branch.
        if (HosRules.isCanadaFourteenDayCycle(driverDailyCurrent)
                && cachedEvent.getEventType() == EventType.Driving
                && !HosRules.hasOilWellServicePermit(driverDailyCurrent)) {
            durationPair = calculator.calcCycleDutyHours(driverCurrentTime, driverDailyCurrent);

        } else {
            // The fallback pairs the configured limit with zero used rather than returning an
            // out-of-reach value.
            Duration durationLimit = driverDailyCurrent.getDriveLimits(Region.Canada).getCycleDutyLimit();
            durationPair = new DurationPair(durationLimit, Duration.ZERO);
        }

        return durationPair;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_CYCLE2_DUTY_HOURS;
    }

    @Override
    public String getIconLabel(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {
        // The label is fixed text and does not follow getCycleDutyLimit.
        return "120";
    }

    @Override
    public String getMessageWarning(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // Only the pair's difference is used, rounded to the minute; the hour figure in the
        // sentence is fixed.
        DurationPair durationPair = executeRule(cachedEvent, driverCurrentTime, driverDailyCurrent);
        return String.format("Can Section 27(a). In %s you will exceed your maximum of 120 on-duty hours in 14 days",
                TimeUtil.formatHoursAndMinutes(TimeUtil.roundToMinute(durationPair.difference)));
    }

    @Override
    public String getMessageViolation(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // Fixed text, so no computation runs when the violation message is requested.
        return "Can Section 27(a). You have exceeded your maximum of 120 on-duty hours in 14 days";
    }

    @Override
    public String getTitle() {
        return "Can Section 27(a). Duty Hours In Cycle";
    }

    @Override
    public String getToolTipText(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // Only the selected time varies in the tooltip.
        return "Can Section 27(a). No driving after 120 on-duty hours in 14 days at " + TimeUtil.formatShortDateTime(driverDailySelected);
    }
}
