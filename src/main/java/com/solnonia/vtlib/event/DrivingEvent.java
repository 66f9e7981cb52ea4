/*
 * Automatic event that records the Driving status, taking its note and indicator checks from
 * AutomaticEvent and its record fields from HistoryEvent.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.model.impl.VbusData;

public class DrivingEvent extends AutomaticEvent {

    private static final String TAG = DrivingEvent.class.getSimpleName();

    public DrivingEvent(IVtAccount account, VbusData vbusData) {
        super(account, vbusData);
    }

    @Override
    public EventType getEventType() {
        return EventType.Driving;
    }

}
