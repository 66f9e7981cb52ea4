/*
 * Writes a free-text remark for a driver, with an optional location. CoDriverNotice extends it to
 * attach co-driver details.
 */
package com.solnonia.vtlib.event;

import android.text.TextUtils;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

public class RemarkEvent extends DriverEvent {

    private static final String TAG = RemarkEvent.class.getSimpleName();
    
    private String location;
    private String note;
    
    /**
     * Leaves location null, so newBuilder does not set one.
     */
    public RemarkEvent(IVtAccount account, VbusData vbusData, String note) {
        super(account, vbusData);
        this.note = note;
    }
    
    public RemarkEvent(IVtAccount account, VbusData vbusData, String note, String location) {
        super(account, vbusData);
        this.note = note;
        this.location = location;
    }

    @Override
    public EventType getEventType() {
        return EventType.Remark;
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {
        DriverHistory.Builder builder = super.newBuilder(eventType)
                .note(note);

        // Location is set on the builder only when it is non-null and non-empty. A null or ""
        // location leaves the builder's location untouched.
        if (!TextUtils.isEmpty(location))
            builder.location(location);

        return builder;
    }

}
