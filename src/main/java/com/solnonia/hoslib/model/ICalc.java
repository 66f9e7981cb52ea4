/*
 * Read-only view of one rule calculation for a user and history id: sorted violations and
 * warnings, plus cycle, shift and break reset times. equalsIgnoreWarnings compares two calcs while
 * leaving warnings out.
 */
package com.solnonia.hoslib.model;

import java.util.SortedSet;

import org.joda.time.DateTime;

public interface ICalc
{
    long getUserId();
    long getDriverHistoryId();
    SortedSet<IDriverViolation> getViolations();
    SortedSet<IDriverWarning> getWarnings();
    DateTime getCycleResetTimestamp();
    DateTime getShiftResetTimestamp();
    DateTime getBreakResetTimestamp();
    boolean equalsIgnoreWarnings(ICalc calc);
    ICalc copy();
}
