/*
 * Stamps a work order as viewed now and marks it dirty for sync. It reloads the order by id first,
 * so the stored record is updated rather than the list's instance.
 */
package com.solnonia.hvat.workorder;

import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.model.impl.WorkOrder;

import org.joda.time.DateTime;

class MarkViewedRunnable implements Runnable {

    final WorkOrderCursorAdapter owner;
    final WorkOrder order;

    MarkViewedRunnable(WorkOrderCursorAdapter parent, WorkOrder order) {
        owner = parent;
        this.order = order;
    }

    @Override
    public void run() {
        WorkOrder info = (WorkOrder) owner.fragment.workOrderDao.findById(order.getId());
        info.setViewTimeStamp(DateTime.now());
        info.setRestState(RestState.DIRTY);
        owner.fragment.workOrderDao.update2(info);
    }
}
