/*
 * Implements the Canadian rule on on-duty hours in a fourteen-day cycle without 24 consecutive
 * hours off. Unlike the cycle rules, it does not ask the calculator for a finished pair. It sums
 * duty time through sumDutyDuration and pairs that sum with the driver's limit-without-24-off. The
 * texts read the pair's difference as the time left and first as the limit. Outside the
 * fourteen-day cycle, when not driving, or with an oil well service permit, it returns the
 * hundred-thousand-day pair with zero used.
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

public class CanCycle2Off24DutyHoursRule implements IDrivingRule {

    private CanadaHosCalculator calculator;

    public CanCycle2Off24DutyHoursRule(CanadaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {

        DurationPair result;

        // The same three-way gate as the fourteen-day cycle rule: all three conditions must hold
        // before any duty time is summed.
        if (HosRules.isCanadaFourteenDayCycle(driverDailyCurrent)
                && cachedEvent.getEventType() == EventType.Driving
                && !HosRules.hasOilWellServicePermit(driverDailyCurrent)) {

            // Can Section 27(b),52(b). On-duty limit in the cycle without taking 24 consecutive hours off duty
            Duration totalDutyTime = calculator.sumDutyDuration(driverCurrentTime);
            // The limit comes from the driver's Canadian limits, not from the calculator; only the
            // summed duty time is computed.
            Duration rem = driverDailyCurrent.getDriveLimits(Region.Canada).getCanadaDutyLimitWithout24Off();

            // The pair is built from the limit and the duty already used, for example a 70h limit
            // with 50h summed. The messages then take first as the limit hours and difference as
            // the time left.
            result = new DurationPair(rem, totalDutyTime);
        } else {
            // When the gate fails, the out-of-reach pair is returned, matching the USA rules
            // rather than the other Canadian cycle rules.
            result = new DurationPair(TimeUtil.hundredThousandDays, Duration.ZERO);
        }

        return result;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_CYCLE2_24OFF_DUTY_HOURS;
    }

    @Override
    public String getIconLabel(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {
        return "24";
    }

    @Override
    public String getMessageWarning(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {

        // Recomputes the pair so the time left reflects the current moment, rounded to the minute
        // for display.
        DurationPair durationPair = executeRule(cachedEvent, driverCurrentTime, driverDailyCurrent);

        return String.format("Can Section 27(b),52(5). In %s you will exceed your maximum of %d on-duty hours without taking 24 consecutive hours off-duty",
                TimeUtil.formatHoursAndMinutes(TimeUtil.roundToMinute(durationPair.difference)),
                durationPair.first.getStandardHours());
    }

    @Override
    public String getMessageViolation(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {

        // Reruns executeRule only to take the whole hours of first.
        DurationPair durationPair = executeRule(cachedEvent, driverCurrentTime, driverDailyCurrent);

        return String.format("Can Section 27(b),52(b). No driving after %d hours on-duty at any time in the cycle without taking 24 consecutive hours off-duty",
                durationPair.first.getStandardHours());
    }

    @Override
    public String getTitle() {
        return "Can Section 27(b),52(b). OnDuty Hours In Cycle without 24 OffDuty hours";
    }

    @Override
    public String getToolTipText(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // Reads the limit directly, so the tooltip shows the configured hours whatever the event
        // type.
        Duration rem = driverDailyCurrent.getDriveLimits(Region.Canada).getCanadaDutyLimitWithout24Off();
        return String.format("Can Section 27(b),52(b).  No driving after %d hours on-duty at any time in the cycle without taking 24 consecutive hours off-duty at %s",
                rem.getStandardHours(), TimeUtil.formatShortDateTime(driverDailySelected));
    }

}
