/*
 * A raised violation with title, message, tooltip and icon label for display, plus its time and
 * rule type; implementations define the order that sorted sets such as ICalc's use.
 */
package com.solnonia.hoslib.model;

import com.solnonia.hoslib.model.impl.DrivingRuleType;

import org.joda.time.DateTime;

public interface IDriverViolation extends Comparable<IDriverViolation>
{
    String getTitle();

    String getMessage();

    String getToolTipText();

    String getIconLabel();

    DateTime getTimestamp();

    DrivingRuleType getDrivingRuleType();
}
