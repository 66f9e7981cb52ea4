/*
 * Positive button of the delete confirmation: it reads the work order back from the dialog's
 * arguments, where newInstance stored it, has the dialog mark it for deletion, and then dismisses.
 */
package com.solnonia.hvat.workorder;

import android.content.DialogInterface;

import com.solnonia.vtlib.model.impl.WorkOrder;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final DeleteWorkOrderDialog dialog;

	DeleteConfirmListener(DeleteWorkOrderDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		WorkOrder workOrder = (WorkOrder) this.dialog.getArguments().getSerializable("workOrder");
		this.dialog.deleteWorkOrder(workOrder);
		dialog.dismiss();
	}
}
