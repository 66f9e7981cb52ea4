/*
 * Static operations on work orders and their check-in/out records. No fields are kept, and each
 * call builds its DAO adapters from the given Context. checkIn opens a time record and checkOut
 * closes the latest one; together they keep the order's start time, stop time and total worked
 * time in step, and they switch a tracking override in VtService on or off. Each change to an
 * order goes through saveWorkOrderState, which attaches the order's media, marks it DIRTY, updates
 * it and requests an incremental work order sync.
 */
package com.solnonia.hvat.workorder;

import android.content.Context;
import android.content.Intent;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.model.impl.WorkOrderCheckInOut;
import com.solnonia.vtlib.provider.dao.WorkOrderAdapter;
import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutAdapter;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;
import com.solnonia.vtlib.services.VtService;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Helper class for checking in to, checking out of and completing work orders.
 */
public class WorkOrderCheckInHelper {

    public static void checkIn(Context context, WorkOrder workOrder, IUserPreferences userPrefs) {

        //create check-in record
        WorkOrderCheckInOut wocio = new WorkOrderCheckInOut();
        wocio.setCheckInTime(DateTime.now());
        wocio.setWorkOrderId(workOrder.getId());
        wocio.setUserEmail(userPrefs.getUsername());
        // The record is saved before the order changes, so hasCheckInRecord and
        // getTotalTimeWithCurrent can see it. Only a start time at epoch millis 0 gets replaced,
        // so only the first check-in sets the actual start.
        new WorkOrderCheckInOutAdapter(context).insert2(wocio);

        //has this work order been checked into before?
        if (workOrder.getActualStartTime().getMillis() == 0) workOrder.setActualStartTime(DateTime.now());

        //tracking override on
        startTrackingOverride(context);

        //save work order state
        saveWorkOrderState(workOrder, context);
    }

    public static void checkOut(Context context, WorkOrder workOrder) {

        // The last record in the list for this order is closed, and its span is added to the
        // stored total. For example, a 2h total and a record from 9:00 checked out at 10:30 give
        // 3h30m.
        WorkOrderCheckInOut wocio = getLastCheckInOut(context, workOrder);
        wocio.setCheckOut(DateTime.now());
        new WorkOrderCheckInOutAdapter(context).update2(wocio);
        Duration timeWorked = workOrder.getTotalTimeWorked().plus(new Duration(wocio.getCheckInTime(), wocio.getCheckOutTime()));

        // The stop time becomes the time of this checkout, so it moves forward with every
        // checkout.
        workOrder.setActualStopTime(wocio.getCheckOutTime());
        workOrder.setTotalTimeWorked(timeWorked);

        saveWorkOrderState(workOrder, context);
        stopTrackingOverride(context);
    }

    public static void completeWorkOrder(Context context, WorkOrder workOrder) {

        //check to see if check in is open
        if (hasCheckInRecord(context, workOrder)) {
            checkOut(context, workOrder);
        }

        workOrder.setCompleteTime(DateTime.now());
        saveWorkOrderState(workOrder, context);
    }

    public static WorkOrder getActiveWorkOrder(Context context) {

        // Returns null when no open check-in exists. Otherwise it returns the order that the open
        // record points to.
        WorkOrderCheckInOut wocio = new WorkOrderCheckInOutAdapter(context).getOpenCheckIn();

        if (wocio == null) {
            return null;
        } else {
            return new WorkOrderAdapter(context).findById(wocio.getWorkOrderId());
        }
    }

    public static boolean hasCheckInRecord(Context context, WorkOrder workOrder) {

        return new WorkOrderCheckInOutAdapter(context).getActiveByWorkOrder(workOrder) != null;
    }

    public static WorkOrderCheckInOut getLastCheckInOut(Context context, WorkOrder workOrder) {

        WorkOrderCheckInOut wocio = null;
        List<WorkOrderCheckInOut> wocios = new WorkOrderCheckInOutAdapter(context).getByWorkOrder(workOrder);
        // Takes the last element of the list that getByWorkOrder returns, or null when there are
        // no records.
        if (wocios.size() > 0) wocio = wocios.get(wocios.size() - 1);

        return wocio;
    }

    public static Duration getTotalTimeWithCurrent(Context context, WorkOrder workOrder) {

        WorkOrderCheckInOut wocio = new WorkOrderCheckInOutAdapter(context).getActiveByWorkOrder(workOrder);
        // Adds the stored total to the open record's time so far. For example, 1h stored and a
        // check-in made 20 minutes ago give 1h20m. With no active record, only the stored total is
        // returned.
        Duration durationWithCurrent = workOrder.getTotalTimeWorked();
        if (wocio != null) {
            durationWithCurrent = durationWithCurrent.plus(new Duration(wocio.getCheckInTime(), DateTime.now()));
        }

        return durationWithCurrent;
    }

    private static void saveWorkOrderState(WorkOrder workOrder, Context context) {
        WorkOrderAdapter wod = new WorkOrderAdapter(context);

        MediaDbAdapter mda = MediaDbAdapter.createForWorkorders(context);
        // The media found for the order's local id is attached before the update, so the saved
        // order carries it.
        workOrder.setMedia(mda.findByReference(workOrder.getId()));

        workOrder.setRestState(RestState.DIRTY);
        wod.update2(workOrder);
        // The change goes to the server at once; without a signed-in account none is asked for.
        SyncRequester.getInstance(context).requestAccountSync(AccountUtils.getCurrentAccount(context),
                SyncObjectType.WORK_ORDER, SyncRequestType.INCREMENTAL_SYNC);
    }

    private static void startTrackingOverride(Context context) {
        Intent intent = new Intent(context, VtService.class).putExtra("overrideTrackingServiceOn", true);
        // The boolean extra switches the override on, or off in stopTrackingOverride. The
        // application context is used so the service start does not depend on the calling context.
        context.getApplicationContext().startService(intent);
    }

    private static void stopTrackingOverride(Context context) {
        Intent intent = new Intent(context, VtService.class).putExtra("overrideTrackingServiceOn", false);
        context.getApplicationContext().startService(intent);
    }
}
