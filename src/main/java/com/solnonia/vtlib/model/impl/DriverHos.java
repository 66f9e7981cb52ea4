/*
 * Holds a driver's hours-of-service state on top of a wrapped driver history. The constructor
 * hands the history to DriverHistoryDelegate, and calcDuration measures from the event time read
 * through that delegate. The remaining state is plain properties set by callers: an ICalc that
 * defaults to one from Calc.Builder, and an engine-hours total that starts at zero. copy builds an
 * independent instance by copying the history and the calc and carrying the other values over.
 * equals and hashCode combine the superclass result with a fixed subset of the fields.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.ICalc;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.impl.Calc;
import com.solnonia.vtlib.util.DriverHistoryDelegate;

import org.apache.a.b.a.a_2;
import org.apache.a.b.a.b;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public class DriverHos extends DriverHistoryDelegate implements IDriverHos {
    private double accumulatedOdometerKm;
    /**
     * Each instance starts with its own calc from a builder given no options; copy replaces it
     * with calc.copy(), so clones never share one calc object.
     */
    private ICalc calc = (new Calc.Builder()).build();
    /**
     * Stays null until set; copy carries it over, but it is not among the values fed to the equals
     * or hashCode chains.
     */
    private Duration canDoubleDip;
    private Duration elapsedEngineHours;
    private DateTime endTimestamp;
    private boolean isAgricultureException;
    private boolean isPersonalConveyance;
    private boolean isYardMoves;

    public DriverHos(IDriverHistory history) {
        super(history);
        // Only the engine-hours total gets a non-null starting value; endTimestamp and
        // canDoubleDip stay null until a setter runs.
        this.elapsedEngineHours = Duration.ZERO;
    }

    @Override
    public double getAccumulatedOdometerKm() {
        return this.accumulatedOdometerKm;
    }

    @Override
    public void setAccumulatedOdometerKm(double accumulatedOdometerKm) {
        this.accumulatedOdometerKm = accumulatedOdometerKm;
    }

    @Override
    public ICalc getCalc() {
        return this.calc;
    }

    @Override
    public void setCalc(ICalc calc) {
        this.calc = calc;
    }

    @Override
    public Duration getElapsedEngineHours() {
        return this.elapsedEngineHours;
    }

    @Override
    public void setElapsedEngineHours(Duration elapsedEngineHours) {
        this.elapsedEngineHours = elapsedEngineHours;
    }

    @Override
    public DateTime getEndTimestamp() {
        return this.endTimestamp;
    }

    @Override
    public void setEndTimestamp(DateTime endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    @Override
    public boolean isAgricultureException() {
        return this.isAgricultureException;
    }

    @Override
    public void setAgricultureException(boolean isAgricultureException) {
        this.isAgricultureException = isAgricultureException;
    }

    @Override
    public boolean isPersonalConveyance() {
        return this.isPersonalConveyance;
    }

    @Override
    public void setPersonalConveyance(boolean isPersonalConveyance) {
        this.isPersonalConveyance = isPersonalConveyance;
    }

    @Override
    public boolean isYardMoves() {
        return this.isYardMoves;
    }

    @Override
    public void setYardMoves(boolean isYardMoves) {
        this.isYardMoves = isYardMoves;
    }

    @Override
    public Duration calcDuration(DateTime time) {
        // Measures from the history's event time to whichever of time and the end timestamp
        // TimeUtil.earlierOf returns, so a later query time is cut back to the end timestamp.
        return new Duration(this.getEventTime(), TimeUtil.earlierOf(time, this.getEndTimestamp()));
    }

    @Override
    public Duration calcDuration() {
        // Joda's Duration constructor treats a null end instant as the current time, so a record
        // with no end timestamp measures up to now.
        return (new Duration(this.getEventTime(), this.getEndTimestamp())).toDuration();
    }

    @Override
    public IDriverHos copy() {
        // History and calc are copied through their own copy methods; the Joda Duration and
        // DateTime values are immutable, so sharing the same references between copies is enough.
        IDriverHos hos = new DriverHos(this.getHistory().copy());
        hos.setAccumulatedOdometerKm(this.accumulatedOdometerKm);
        hos.setCalc(this.calc.copy());
        hos.setElapsedEngineHours(this.elapsedEngineHours);
        hos.setEndTimestamp(this.endTimestamp);
        hos.setPersonalConveyance(this.isPersonalConveyance);
        hos.setYardMoves(this.isYardMoves);
        hos.setAgricultureException(this.isAgricultureException);
        hos.setCanDoubleDip(this.canDoubleDip);
        return hos;
    }

    @Override
    public boolean equals(Object o) {
        boolean same = true;
        boolean result;
        if(this == o) {
            result = same;
        } else if(o instanceof DriverHos) {
            DriverHos other = (DriverHos)o;
            boolean fieldsEqual;
            // isAgricultureException and canDoubleDip are not compared, so two instances that
            // differ only in those count as equal; hashCode feeds in the same field set, which
            // keeps the two methods consistent.
            if(super.equals(o) && (new a_2()).a(this.accumulatedOdometerKm, other.getAccumulatedOdometerKm()).a(this.elapsedEngineHours, other.getElapsedEngineHours()).a(this.endTimestamp, other.endTimestamp).a(this.isPersonalConveyance, other.isPersonalConveyance()).a(this.isYardMoves, other.isYardMoves()).a(this.calc, other.getCalc()).a()) {
                fieldsEqual = true;
            } else {
                fieldsEqual = false;
            }

            result = fieldsEqual;
        } else {
            same = false;
            result = same;
        }

        return result;
    }

    @Override
    public int hashCode() {
        return (new b(17, 31)).b(super.hashCode()).a(this.accumulatedOdometerKm).a(this.elapsedEngineHours).a(this.endTimestamp).a(this.isPersonalConveyance).a(this.isYardMoves).a(this.calc).a();
    }

    @Override
    public Duration getCanDoubleDip() {
        return canDoubleDip;
    }

    @Override
    public void setCanDoubleDip(Duration canDoubleDip) {
        this.canDoubleDip = canDoubleDip;
    }
}
