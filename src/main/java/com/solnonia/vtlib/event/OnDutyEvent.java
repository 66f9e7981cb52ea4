/*
 * Automatic event that records the OnDuty status, using AutomaticEvent's note and indicator checks
 * and HistoryEvent's record fields.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.model.impl.VbusData;

public class OnDutyEvent extends AutomaticEvent {

    private static final String TAG = OnDutyEvent.class.getSimpleName();

    public OnDutyEvent(IVtAccount account, VbusData vbusData) {
        super(account, vbusData);
    }

    @Override
    public EventType getEventType() {
        return EventType.OnDuty;
    }
}
