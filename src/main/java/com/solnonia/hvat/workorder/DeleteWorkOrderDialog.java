/*
 * Asks the user to confirm deleting one work order and, on OK, marks it for deletion. The work
 * order travels in the fragment arguments under the "workOrder" key, so DeleteConfirmListener can
 * read it back from there when the button is pressed.
 */
package com.solnonia.hvat.workorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.solnonia.drivertraq.dialogs.BaseDrivertraqDialog;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.dao.WorkOrderAdapter;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;

public class DeleteWorkOrderDialog extends BaseDrivertraqDialog {

	public static DeleteWorkOrderDialog newInstance(WorkOrder workOrder) {
		Bundle args = new Bundle();
		args.putSerializable("workOrder", workOrder);

		DeleteWorkOrderDialog dialog = new DeleteWorkOrderDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("Work Order Not Complete")
				.setMessage("Are you sure you want to delete this work order?")
				.setPositiveButton("OK", new DeleteConfirmListener(this))
				.setNegativeButton("Cancel", new DeleteCancelListener(this))
				.create();

		return dialog;
	}

	/**
	 * Marks the row as DELETING in the local database rather than removing it, then asks for an
	 * incremental work order sync for this account; the list query excludes DELETING rows, so the
	 * item drops from view once the list reloads.
	 */
	final void deleteWorkOrder(WorkOrder workOrder) {
		workOrder.setRestState(RestState.DELETING);
		WorkOrderAdapter dao = new WorkOrderAdapter(getActivity());
		dao.update2(workOrder);

		SyncRequester.getInstance(getActivity()).requestWorkOrderSync(
				SyncRequestType.INCREMENTAL_SYNC, getAccount());
	}
}
