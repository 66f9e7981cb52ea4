/*
 * Creates an on-duty record for the driver, with an optional free-text note that newBuilder adds
 * to the base builder.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

public class DriverOnDutyEvent extends DriverEvent {

    private static final String TAG = DriverOnDutyEvent.class.getSimpleName();
    private String note;


    public DriverOnDutyEvent(IVtAccount account, VbusData vbusData) {
        // The two-argument form passes an empty string, so the builder always receives a note,
        // blank in this case, rather than none.
        this(account, vbusData, "");
    }

    public DriverOnDutyEvent(IVtAccount account, VbusData vbusData, String note) {
        super(account, vbusData);
        this.note = note;
    }

    @Override
    public EventType getEventType() {
        return EventType.OnDuty;
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {
        return super.newBuilder(eventType)
                .note(note);
    }

}
