/*
 * Joins ICalc with the IModel persistence members. Each method listed here repeats an ICalc
 * signature unchanged.
 */
package com.solnonia.hoslib.model;

import java.util.SortedSet;

import org.joda.time.DateTime;

public interface IDriverCalc extends ICalc, IModel
{
    long getUserId();
    long getDriverHistoryId();
    SortedSet<IDriverViolation> getViolations();
    DateTime getCycleResetTimestamp();
    DateTime getShiftResetTimestamp();
    DateTime getBreakResetTimestamp();
}
