/*
 * Immutable holder for one inspection row: applyInspections builds it from the loader's cursor and
 * groups it under its day's card, and onViolationSelected reads its id to confirm deletion.
 */
package com.solnonia.drivertraq.adapter;

import com.solnonia.vtlib.form.model.Inspection.InspectionStatus;
import com.solnonia.vtlib.form.model.Inspection.InspectorType;
import com.solnonia.vtlib.form.model.Inspection.TripType;

import org.joda.time.DateTime;

public class InspectionRecord {

    /**
     * Row _id in the inspection provider, passed as the id extra and then to updateRestState once
     * deletion is confirmed.
     */
    private final long id;
    private final TripType tripType;
    private final InspectorType inspectorType;
    /**
     * Decides which day's card shows the record.
     */
    private final DateTime beginTime;
    private final InspectionStatus status;

    public InspectionRecord(long id,
                            TripType tripType,
                            InspectorType inspectorType,
                            DateTime beginTime,
                            InspectionStatus status) {
        this.id = id;
        this.tripType = tripType;
        this.inspectorType = inspectorType;
        this.beginTime = beginTime;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public TripType getTripType() {
        return tripType;
    }

    public InspectorType getInspectorType() {
        return inspectorType;
    }

    public DateTime getBeginTime() {
        return beginTime;
    }

    public InspectionStatus getStatus() {
        return status;
    }
}
