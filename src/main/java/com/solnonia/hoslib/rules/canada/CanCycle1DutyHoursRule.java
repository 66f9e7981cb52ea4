/*
 * Implements the Canadian seven-day cycle duty-hours rule, labelled Section 26 in its texts.
 * executeRule calls CanadaHosCalculator.calcCycleDutyHours only when three conditions hold
 * together: the driver is on the seven-day cycle, the cached event is Driving, and there is no oil
 * well service permit. Otherwise it returns the Canadian cycle duty limit with zero used, so the
 * texts still show a real limit. The violation message reuses executeRule to place the reported
 * time, while the icon and tooltip read the limit directly.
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

public class CanCycle1DutyHoursRule implements IDrivingRule {

    private CanadaHosCalculator calculator;

    public CanCycle1DutyHoursRule(CanadaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {

        DurationPair result;

        // All three checks must pass. A permit holder, or a driver on another cycle, falls to the
        // else branch even while driving.
        if (HosRules.isCanadaSevenDayCycle(driverDailyCurrent)
                && cachedEvent.getEventType() == EventType.Driving
                 && !HosRules.hasOilWellServicePermit(driverDailyCurrent)) {
            result = calculator.calcCycleDutyHours(driverCurrentTime, driverDailyCurrent);

        } else {
            // Unlike the USA rules, this fallback carries the configured cycle limit rather than
            // the hundred-thousand-day pair.
            Duration rem = driverDailyCurrent.getDriveLimits(Region.Canada).getCycleDutyLimit();
            result = new DurationPair(rem, Duration.ZERO);
        }

        return result;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_CYCLE1_DUTY_HOURS;
    }

    @Override
    public String getIconLabel(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {
        // The label is the Canadian cycle duty limit in truncated hours, read without running
        // executeRule.
        return String.valueOf(driverDailyCurrent.getDriveLimits(Region.Canada).getCycleDutyLimit().getStandardHours());
    }

    @Override
    public String getMessageWarning(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        DurationPair values = executeRule(cachedEvent, driverCurrentTime, driverDailyCurrent);

        // Both numbers come from executeRule: the time left, rounded to the minute, and the
        // limit's whole hours.
        return String.format("Can Section 26. In %s you will exceed your maximum of %d on-duty hours in 7 days",
                TimeUtil.formatHoursAndMinutes(TimeUtil.roundToMinute(values.difference)),
                values.first.getStandardHours());
    }

    @Override
    public String getMessageViolation(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        DurationPair durationPair = executeRule(cachedEvent, driverCurrentTime, driverDailyCurrent);
        // TimeUtil.laterOf is given the event's own time and the current time plus the pair's
        // difference. For example, a current time of 12:00 with a difference of 1h gives a
        // candidate of 13:00, which is set against the event time.
        DateTime lastEventTime = TimeUtil.laterOf(cachedEvent.getEventTime(), driverCurrentTime.plus(durationPair.difference));

        return String.format("Can Section 26. Driving after %d hours on-duty in 7 days at %s",
            durationPair.first.getStandardHours(),
            TimeUtil.formatShortDateTime(lastEventTime));
    }

    @Override
    public String getTitle() {
        return "Can Section 26. Cycle Duty Hours";
    }

    @Override
    public String getToolTipText(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // The tooltip reads the limit directly and shows it with the selected time rather than a
        // computed one.
        return String.format("Can Section 26. Driving after %d hours on-duty in 7 days at %s",
                driverDailyCurrent.getDriveLimits(Region.Canada).getCycleDutyLimit().getStandardHours(),
                TimeUtil.formatShortDateTime(driverDailySelected));
    }

}
