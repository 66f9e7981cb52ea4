/*
 * Records an off-duty entry whose note is always "Break Time", reusing the off-duty history
 * building unchanged.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.model.impl.VbusData;

public class BreakEvent extends OffDutyEvent {

    private static final String TAG = BreakEvent.class.getSimpleName();

    public BreakEvent(IVtAccount account, VbusData vbusData) {
        super(account, vbusData, "Break Time");
    }
}
