/*
 * Maps work-order check-in/check-out records between provider rows and WorkOrderCheckInOut models,
 * with both times stored as epoch milliseconds and 0 meaning "not yet". Unlike the other adapters,
 * it reads and writes only its own five columns, not the shared base columns. Queries return all
 * checks for a work order, that work order's active check-in, or any open check-in.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.model.impl.WorkOrderCheckInOut;
import com.solnonia.vtlib.provider.WorkorderCheckTable;

import java.util.List;

import org.joda.time.DateTime;

public class WorkOrderCheckInOutAdapter extends BaseModelProvider<WorkOrderCheckInOut> {

    public WorkOrderCheckInOutAdapter(Context context) {
        super(context, WorkorderCheckTable.contentUri);
    }

    @Override
    public WorkOrderCheckInOut toModel(Cursor c) {
        WorkOrderCheckInOut wo = new WorkOrderCheckInOut();

        // Only _id is set here; no base fields such as server_id or rest_state are read.
        wo.setId(c.getLong(c.getColumnIndex("_id")));
        wo.setCheckInTime(new DateTime(c.getLong(c.getColumnIndex("check_in"))));
        wo.setCheckOut(new DateTime(c.getLong(c.getColumnIndex("check_out"))));
        wo.setUserEmail(c.getString(c.getColumnIndex("user_email")));
        wo.setWorkOrderId(c.getLong(c.getColumnIndex("workorder_id")));

        return wo;
    }

    @Override
    public ContentValues toContentValues(WorkOrderCheckInOut workOrderCheckInOut) {
        // These values start empty rather than from the base values, so only these four columns
        // are written.
        ContentValues values = new ContentValues();

        values.put("check_in", workOrderCheckInOut.getCheckInTime().getMillis());
        values.put("check_out", workOrderCheckInOut.getCheckOutTime().getMillis());
        values.put("user_email", workOrderCheckInOut.getUserEmail());
        values.put("workorder_id", workOrderCheckInOut.getWorkOrderId());

        return values;
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        String[] columns = new String[]{
                "_id", "check_in", "check_out",
                "user_email", "workorder_id"};

        return containsAllColumns(columns, projection);
    }

    /**
     * Every check record for the work order, earliest check-in first.
     */
    public List<WorkOrderCheckInOut> getByWorkOrder(WorkOrder workOrder) {
        String[] selectionArgs = new String[]{String.valueOf(workOrder.getId())};

        //@formatter:off
        String selection =
                "workorder_id=?";
        //@formatter:on

        Cursor c = getContentResolver().query(WorkorderCheckTable.contentUri, null, selection, selectionArgs,
                "check_in ASC");

        return readList(c);
    }

    /**
     * Active means checked in (check_in above 0) but not checked out (check_out equal to 0).
     * Results are sorted by check_in ascending, so when several match, the earliest comes first.
     */
    public WorkOrderCheckInOut getActiveByWorkOrder(WorkOrder workOrder) {
        //@formatter:off
        String selection =
                "workorder_id = ?"
              + " AND check_in > 0"
              + " AND check_out = 0";
        //@formatter:on

        String[] selectionArgs = new String[]{String.valueOf(workOrder.getId())};

        Cursor c = getContentResolver().query(WorkorderCheckTable.contentUri, null, selection, selectionArgs,
                "check_in ASC");

        return readOne(c);
    }

    /**
     * Looks for an open check-in across all work orders. The query sets no order, so if several
     * rows match, nothing here decides which one comes first.
     */
    public WorkOrderCheckInOut getOpenCheckIn() {
        //@formatter:off
        String selection =
                "check_in > ? AND check_out = ?";
        //@formatter:on

        Cursor c = getContentResolver().query(WorkorderCheckTable.contentUri, null, selection,
                new String[]{"0", "0"}, null);

        return readOne(c);
    }
}
