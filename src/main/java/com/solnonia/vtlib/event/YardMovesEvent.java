/*
 * Starts a yard-moves period at a caller-supplied time and location. ClearYardMovesEvent later
 * links back to this record, and LogoutEvent checks for it before going off duty.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public class YardMovesEvent extends DriverEvent {

    private static final String TAG = YardMovesEvent.class.getSimpleName();

    private DateTime eventTime;
    private String location;

    public YardMovesEvent(IVtAccount account, VbusData vbusData, DateTime eventTime, String location) {
        super(account, vbusData);
        this.eventTime = eventTime;
        this.location = location;
    }

    @Override
    public EventType getEventType() {
        return EventType.YardMoves;
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {
        // Location is set whatever it holds, unlike RemarkEvent, which skips an empty location.
        return super.newBuilder(eventType)
                .eventTime(eventTime)
                .location(location);
    }

}
