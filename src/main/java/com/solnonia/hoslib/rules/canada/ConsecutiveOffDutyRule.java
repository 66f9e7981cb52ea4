/*
 * Tracks, for driving events, the time worked since the last reset against a fixed fourteen-day
 * limit, and supplies the icon label, warning, violation, title and tooltip texts for that limit.
 * executeRule builds a DurationPair of (limit, used time) from the shared CanadaHosCalculator. The
 * warning text calls executeRule again and shows the pair's difference, so it uses the same
 * figures for the same arguments.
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
import com.solnonia.hoslib.rule.HosRules;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class ConsecutiveOffDutyRule implements IDrivingRule {

    /**
     * Source of the duration since the last reset; assigned once by the constructor and only
     * queried by this rule.
     */
    private CanadaHosCalculator calculator;

    public ConsecutiveOffDutyRule(CanadaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        // Non-driving events and days with an oil well service permit return the fourteen-day
        // limit paired with zero used time, so nothing counts against the limit for them.
        if (hos.getEventType() != EventType.Driving || HosRules.hasOilWellServicePermit(daily)) {
            return new DurationPair(Duration.standardDays(14), Duration.ZERO);
        } else {
            // Whatever the calculator reports as the duration since reset at triggerTime, given
            // daily, becomes the used side of the pair.
            Duration consecutiveDutyTime = calculator.getDurationSinceReset(triggerTime, daily);
            return new DurationPair(Duration.standardDays(14), consecutiveDutyTime);
        }
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_24MAN_OFF_DUTY_HOURS;
    }

    @Override
    public String getIconLabel(IDriverHos hos, DateTime triggerTime, IDriverDaily daily) {
        return "24";
    }

    @Override
    public String getMessageWarning(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        DurationPair dp = this.executeRule(hos, triggerTime, daily);
        // The difference is rounded to the whole minute before it is formatted as hours and
        // minutes.
        Duration remainingTime = TimeUtil.roundToMinute(dp.difference);
        return String.format("Can Section 25. In %s you must take 24 hours off-duty since you have worked 14 consecutive days",
                TimeUtil.formatHoursAndMinutes(remainingTime));
    }

    @Override
    public String getMessageViolation(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        // The violation text is fixed and does not call executeRule.
        return "Can Section 25. You have not taken the required 24 hours off-duty every 14 consecutive work days";
    }

    @Override
    public String getTitle() {
        return "Can Section 25. 24 Consecutive Hours Off Duty every 14 days";
    }

    @Override
    public String getToolTipText(IDriverHos hos, DateTime triggerTime, IDriverDaily daily, DateTime alarmTime) {
        // Only alarmTime is used here; hos, triggerTime and daily are ignored.
        return "CAN 24 consecutive hours off-duty Required every 14 days. Rule 25(b) at " + TimeUtil.formatShortDateTime(alarmTime);
    }
}
