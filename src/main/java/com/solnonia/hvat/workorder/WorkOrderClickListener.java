/*
 * Handles a row click in the work order list: marks the order viewed if needed, then opens it for
 * editing through the list's fragment.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

import com.solnonia.vtlib.model.impl.WorkOrder;

class WorkOrderClickListener implements View.OnClickListener {

    final WorkOrderCursorAdapter owner;
    final WorkOrder order;

    WorkOrderClickListener(WorkOrderCursorAdapter parent, WorkOrder order) {
        owner = parent;
        this.order = order;
    }

    @Override
    public void onClick(View view) {
        owner.markViewedIfNeeded(order);
        owner.fragment.openEditWorkOrder(order);
    }
}
