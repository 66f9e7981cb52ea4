/*
 * A driving rule run against a hos span at a timestamp, with the daily counters. executeRule
 * returns a DurationPair, and the text methods build the warning, violation and tooltip messages.
 */
package com.solnonia.hoslib.model;

import com.solnonia.hoslib.calc.DurationPair;
import com.solnonia.hoslib.model.impl.DrivingRuleType;

import org.joda.time.DateTime;

public interface IDrivingRule
{
    String getTitle();

    String getMessageWarning(IDriverHos hos, DateTime timestamp, IDriverDaily dailyCounters, DateTime warningBeginning);

    String getMessageViolation(IDriverHos hos, DateTime timestamp, IDriverDaily dailyCounters, DateTime warningBeginning);

    String getToolTipText(IDriverHos hos, DateTime timestamp, IDriverDaily dailyCounters, DateTime warningBeginning);

    /**
     * Unlike the other text methods, the icon label takes no warningBeginning.
     */
    String getIconLabel(IDriverHos hos, DateTime timestamp, IDriverDaily dailyCounters);

    DurationPair executeRule(IDriverHos hos, DateTime timestamp, IDriverDaily dailyCounters);

    DrivingRuleType getRuleType();
}
