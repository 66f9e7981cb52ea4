package com.solnonia.hoslib.model;

import com.solnonia.hoslib.model.impl.DrivingRuleType;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Warning ahead of a coming violation. Comparable so warnings can be kept in a SortedSet, as
 * ICalc does.
 */
public interface IDriverWarning extends Comparable<IDriverWarning>
{
    Duration getWarningInterval();

    DrivingRuleType getDrivingRuleType();

    String getMessage();

    DateTime getTimeWhenViolationWillOccur();

    String getTitle();
}
