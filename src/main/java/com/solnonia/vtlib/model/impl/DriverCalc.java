/*
 * Adapter that presents an ICalc as an IDriverCalc. Every getter and the equality check forward
 * straight to the wrapped calc, so this object keeps no calc state of its own. copy wraps a copy
 * of the inner calc in a new DriverCalc, so the result is only as independent as ICalc.copy makes
 * it.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hoslib.model.ICalc;
import com.solnonia.hoslib.model.IDriverCalc;
import com.solnonia.hoslib.model.IDriverViolation;
import com.solnonia.hoslib.model.IDriverWarning;

import java.io.Serializable;
import java.util.SortedSet;

import org.joda.time.DateTime;

/**
 * Decorates an ICalc and implements IDriverCalc.
 */
public class DriverCalc extends Model implements IDriverCalc, Serializable
{
    /**
     * Fixed at construction. A null calc is accepted here, but every forwarding method then
     * throws.
     */
    private final ICalc calc;

    public DriverCalc(ICalc calc)
    {
        this.calc = calc;
    }

    @Override
    public DateTime getBreakResetTimestamp()
    {
        return calc.getBreakResetTimestamp();
    }

    @Override
    public DateTime getCycleResetTimestamp()
    {
        return calc.getCycleResetTimestamp();
    }

    @Override
    public DateTime getShiftResetTimestamp()
    {
        return calc.getShiftResetTimestamp();
    }

    @Override
    public long getDriverHistoryId()
    {
        return calc.getDriverHistoryId();
    }

    @Override
    public SortedSet<IDriverViolation> getViolations()
    {
        return calc.getViolations();
    }

    @Override
    public SortedSet<IDriverWarning> getWarnings()
    {
        return calc.getWarnings();
    }

    @Override
    public long getUserId()
    {
        return calc.getUserId();
    }

    @Override
    public IDriverCalc copy()
    {
        return new DriverCalc(calc.copy());
    }

    @Override
    public boolean equalsIgnoreWarnings(ICalc other)
    {
        // Compares the wrapped calc against other as given; if other is itself a DriverCalc, it is
        // not unwrapped first.
        return calc.equalsIgnoreWarnings(other);
    }
}
