/*
 * Adds up how long a driver spent in each duty status between a start and an end time, from a list
 * of duty records taken in list order. The constructor runs the whole calculation once and the
 * getters only read the results. Each counted record closes the span from the previous boundary to
 * its own event time, credits that span to the status that was in effect, and then makes its own
 * status the current one. Records inside an agricultural-exception period are not counted, records
 * before the start only set the opening status, and the span after the last counted record runs to
 * the end time.
 */
package com.solnonia.hoslib.calc;

import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordStatus;

import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class DutyTotals {
    /**
     * Per-status totals, set only by calculate and read by the getters; all start at zero.
     */
    Duration onDutyTime;
    Duration offDutyTime;
    Duration drivingTime;
    Duration sleeperTime;
    Duration waitingTime;

    public DutyTotals(List<IDriverHos> list, DateTime datetime, DateTime datetime1) {
        calculate(list, datetime, datetime1);
    }

    /**
     * Example: start 08:00, end 12:00, records Driving at 09:00 and OnDuty at 11:00 give
     * 08:00–09:00 under the opening OffDuty status, two hours of driving, and 11:00–12:00 under
     * OnDuty. Records are assumed to be in time order.
     */
    private DutyTotals calculate(List<IDriverHos> list, DateTime datetime, DateTime datetime1) {
        drivingTime = Duration.ZERO;
        offDutyTime = Duration.ZERO;
        onDutyTime = Duration.ZERO;
        sleeperTime = Duration.ZERO;
        waitingTime = Duration.ZERO;
        EventType eventtype = EventType.OffDuty;
        DateTime datetime2 = datetime;
        // Becomes 1 at the first active agricultural-exception record and returns to 0 at the next
        // active record without the exception.
        int agexceptionState = 0;
        IDriverHos idriverhos;
        Duration tmpDuration;

        for (Iterator<IDriverHos> iterator = list.iterator(); iterator.hasNext(); ) {
            idriverhos = iterator.next();
            if (idriverhos.getRecordStatus() != RecordStatus.Active)
                continue;
            // leaving an agricultural exception period restarts the interval at this record
            if (agexceptionState == 0 && idriverhos.isAgricultureException())
                agexceptionState = 1;
            else
            if (agexceptionState != 0 && !idriverhos.isAgricultureException())
            {
                // The interval start moves to this record's time, limited to the start–end range,
                // so the time covered by the agricultural period is credited to no status.
                DateTime agEnd = idriverhos.getEventTime();
                datetime2 = agEnd.isBefore(datetime) ? datetime : (agEnd.isAfter(datetime1) ? datetime1 : agEnd);
                agexceptionState = 0;
            }
            // Zero-length records are skipped unless they carry the exception, so those records
            // can still change the current status.
            if (idriverhos.calcDuration().isEqual(new Duration(0L)) && !idriverhos.isAgricultureException())
                continue;
            DateTime datetime3 = idriverhos.getEventTime();
            // records before the start only set the initial duty status
            if (datetime3.isBefore(datetime))
            {
                if (idriverhos.getEventType() != EventType.Remark)
                    eventtype = idriverhos.getEventType();
                continue;
            }
            // Records after the end stop the walk, and the final span below is cut at the end
            // time.
            if (datetime3.isAfter(datetime1))
                break;
            // This span is credited under the status that was in effect before this record, not
            // this record's own status.
            tmpDuration = new Duration(datetime2, datetime3);
            if (eventtype == EventType.Driving)
                drivingTime = drivingTime.plus(tmpDuration);
            else
            if (eventtype.isOffDutyType())
                offDutyTime = offDutyTime.plus(tmpDuration);
            else
            if (eventtype == EventType.Sleeper)
                sleeperTime = sleeperTime.plus(tmpDuration);
            else
            if (eventtype.isOnDutyType() || eventtype == EventType.ClearPU)
                onDutyTime = onDutyTime.plus(tmpDuration);
            else
            if (eventtype == EventType.WaitingAtSite)
                waitingTime = waitingTime.plus(tmpDuration);
            // A Remark does not change the duty status, so the previous status carries forward.
            EventType eventtype1 = idriverhos.getEventType();
            if (eventtype1 == EventType.Remark)
                eventtype1 = eventtype;
            eventtype = eventtype1;
            datetime2 = datetime3;
        }

        // The time from the last boundary up to the end is credited to the last status.
        tmpDuration = new Duration(datetime2, datetime1);
        if(eventtype == EventType.Driving)
        	drivingTime = drivingTime.plus(tmpDuration);
        else
        if(eventtype.isOffDutyType())
        	offDutyTime = offDutyTime.plus(tmpDuration);
        else
        if(eventtype == EventType.Sleeper)
        	sleeperTime = sleeperTime.plus(tmpDuration);
        else
        if(eventtype.isOnDutyType() || eventtype == EventType.ClearPU)
        	onDutyTime = onDutyTime.plus(tmpDuration);
        else
        if(eventtype == EventType.WaitingAtSite)
        	waitingTime = waitingTime.plus(tmpDuration);
        return this;
    }

    public Duration getOnDutyTime()
    {
        return onDutyTime;
    }

    public Duration getOffDutyTime()
    {
        return offDutyTime;
    }

    public Duration getDrivingTime()
    {
        return drivingTime;
    }

    public Duration getSleeperTime()
    {
        return sleeperTime;
    }

    public Duration getWaitingTime()
    {
        return waitingTime;
    }

    /**
     * Time under a status that matches none of the five buckets is not counted, so this can be
     * less than the whole start-to-end span.
     */
    public Duration getTotalTime()
    {
        return drivingTime.plus(offDutyTime).plus(onDutyTime).plus(sleeperTime).plus(waitingTime);
    }
}
