/*
 * Extends a history event with what a span of duty status carries: an end time, the underlying
 * history, accumulated odometer and elapsed engine time, a CanDoubleDip duration, yard-move,
 * personal-conveyance and agriculture flags, and an attached ICalc.
 */
package com.solnonia.hoslib.model;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public interface IDriverHos extends IDriverHistory
{
    DateTime getEndTimestamp();

    void setEndTimestamp(DateTime endTimestamp);

    /**
     * Although an IDriverHos is itself an IDriverHistory, it also exposes a separate history
     * object.
     */
    IDriverHistory getHistory();

    double getAccumulatedOdometerKm();

    void setAccumulatedOdometerKm(double accumulatedOdometerKm);

    Duration getElapsedEngineHours();

    void setElapsedEngineHours(Duration elapsedEngineHours);

    Duration getCanDoubleDip();

    void setCanDoubleDip(Duration canDoubleDip);

    boolean isYardMoves();

    void setYardMoves(boolean yardMoves);

    boolean isPersonalConveyance();

    void setPersonalConveyance(boolean personalConveyance);

    boolean isAgricultureException();

    void setAgricultureException(boolean agricultureException);

    /**
     * Gives the span's duration up to a given time, or without one when called with no argument.
     */
    Duration calcDuration(DateTime time);

    Duration calcDuration();

    /**
     * Narrows copy to return an IDriverHos.
     */
    IDriverHos copy();

    ICalc getCalc();

    void setCalc(ICalc calc);
}
