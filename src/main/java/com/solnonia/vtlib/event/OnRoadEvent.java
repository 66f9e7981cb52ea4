/*
 * Creates an on-road record stamped with the time the caller supplies. Apart from that time, it
 * adds nothing to the base builder.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public class OnRoadEvent extends DriverEvent {

    private static final String TAG = OnRoadEvent.class.getSimpleName();
    private DateTime eventTime;

    public OnRoadEvent(
            IVtAccount account,
            VbusData vbusData,
            DateTime eventTime) {

        super(account, vbusData);
        this.eventTime = eventTime;
    }

    @Override
    public EventType getEventType() {
        return EventType.OnRoad;
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {
        // The explicit eventTime is the only field set beyond what super.newBuilder provides.
        return super.newBuilder(eventType)
                .eventTime(eventTime);
    }
}
