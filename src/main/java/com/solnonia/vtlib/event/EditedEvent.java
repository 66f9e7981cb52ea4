/*
 * Holds an edited log entry. The caller supplies the event type, time, position, location text,
 * odometer, note and edit reason, and newBuilder copies all of them onto the base builder. Unlike
 * the fixed-type events, the type reported by getEventType comes from the constructor, so one
 * class covers edits of any type.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public class EditedEvent extends DriverEvent {

    private static final String TAG = EditedEvent.class.getSimpleName();
    /**
     * Tells whether the driver made the edit. It is passed unchanged to the builder's
     * isDriverEdited.
     */
    private boolean isDriverEdited;
    private EventType eventType;
    private double latitude;
    private double longitude;
    private String location;
    private String note;
    /**
     * Odometer reading in kilometres, handed to the builder without conversion.
     */
    private double odometerKm;
    private String editReasonCode;
    private DateTime eventTime;

    public EditedEvent(
            IVtAccount account,
            VbusData vbusData,
            boolean isDriverEdited,
            EventType eventType,
            String editReasonCode,
            double latitude,
            double longitude,
            String location,
            String note,
            double odometerKm,
            DateTime eventTime) {

        super(account, vbusData);
        this.isDriverEdited = isDriverEdited;
        this.eventType = eventType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.note = note;
        this.odometerKm = odometerKm;
        this.editReasonCode = editReasonCode;
        this.eventTime = eventTime;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {

        // Each captured value is set after super.newBuilder returns, so these calls come last on
        // the builder chain for their fields.
        return super.newBuilder(eventType)
                .isDriverEdited(isDriverEdited)
                .editReasonCode(editReasonCode)
                .eventTime(eventTime)
                .latitude(latitude)
                .longitude(longitude)
                .location(location)
                .note(note)
                .odometerKm(odometerKm);
    }

}
