/*
 * Implements the USA rule on how long a driver may drive before a 30-minute break, as one
 * IDrivingRule among the rule set. executeRule does the only computation. It hands off to the
 * UsaHosCalculator only when the cached event is Driving and the driver still has USA cycle time
 * left. In every other case it returns a limit of a hundred thousand days with zero used. The
 * warning text reruns executeRule to get its numbers, while the violation text reads the break
 * limit from the driver's USA limits, so the texts can be requested in any order.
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
import com.solnonia.hoslib.rule.HosRules;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class BreakDriveHoursRule implements IDrivingRule {

    /**
     * The calculator is supplied by the caller and is the rule's only field, so each answer
     * depends on it and on the arguments passed in.
     */
    private UsaHosCalculator calculator;

    public BreakDriveHoursRule(UsaHosCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public DurationPair executeRule(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {

        // A non-driving event returns the hundred-thousand-day limit with nothing used, which
        // keeps the break rule far from its limit while the driver is not on the road.
        if (cachedEvent.getEventType() != EventType.Driving)
            return new DurationPair(TimeUtil.hundredThousandDays, Duration.ZERO);

        // When no USA cycle time remains, the same out-of-reach pair is returned and the
        // calculator is not consulted.
        if (HosRules.hasCycleTimeRemaining(Region.USA, driverDailyCurrent)) {
            return calculator.calcUntilUsa30MinuteBreak(driverCurrentTime);
        } else
            return new DurationPair(TimeUtil.hundredThousandDays, Duration.ZERO);

    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.BREAK_DRIVE_HOURS;
    }

    @Override
    public String getIconLabel(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent) {
        return "30";
    }

    @Override
    public String getMessageWarning(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // Recomputes the pair for the current moment. The difference is rounded to the minute for
        // display, and the whole hours of first are printed as the limit. For example, a first of
        // 7h 45m prints 7, because getStandardHours truncates.
        DurationPair values = executeRule(cachedEvent, driverCurrentTime, driverDailyCurrent);

        return String.format("In %s you will reach your driving limit of %d hours before taking a 30 min break",
                TimeUtil.formatHoursAndMinutes(TimeUtil.roundToMinute(values.difference)), values.first.getStandardHours());
    }

    @Override
    public String getMessageViolation(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {
        // Reads the limit from the USA drive limits rather than from executeRule, so the text does
        // not depend on the current event being Driving.
        return String.format("You have exceeded your driving limit of %d hours before taking a 30 minute break",
                driverDailyCurrent.getDriveLimits(Region.USA).getDriveBeforeBreakLimit().getStandardHours());
    }

    @Override
    public String getTitle() {
        return "Driving Hours Before 30 Minute Break";
    }

    @Override
    public String getToolTipText(IDriverHos cachedEvent, DateTime driverCurrentTime, IDriverDaily driverDailyCurrent, DateTime driverDailySelected) {

        // Only the selected time is used; the other arguments are ignored.
        return "30 Minute Rest Break Violation at " + TimeUtil.formatShortDateTime(driverDailySelected);
    }

}
