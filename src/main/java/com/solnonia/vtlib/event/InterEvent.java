/*
 * Automatic event whose type is InterRP while personal conveyance is on and Inter otherwise. The
 * preference is read when createHistory runs.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.model.impl.VbusData;

public class InterEvent extends AutomaticEvent {

    private static final String TAG = InterEvent.class.getSimpleName();

    public InterEvent(IVtAccount account, VbusData vbusData) {
        super(account, vbusData);
    }

    @Override
    public EventType getEventType() {
        return getUserPrefs().isPersonalConveyance()? EventType.InterRP : EventType.Inter;
    }

}
