/*
 * Handles a row's delete button by showing a confirmation dialog for that work order; nothing is
 * deleted here, because removal waits for the dialog's OK button.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

import com.solnonia.vtlib.model.impl.WorkOrder;

class DeleteClickListener implements View.OnClickListener {

    private final WorkOrderCursorAdapter adapter;
    private final WorkOrder workOrder;

    DeleteClickListener(WorkOrderCursorAdapter adapter, WorkOrder workOrder) {
        this.adapter = adapter;
        this.workOrder = workOrder;
    }

    @Override
    public void onClick(View view) {
        DeleteWorkOrderDialog dialog = DeleteWorkOrderDialog.newInstance(workOrder);
        dialog.show(adapter.fragment.getFragmentManager(), "ConfirmWorkOrderDelete");
    }
}
