/*
 * Negative button of the delete confirmation; it only dismisses the dialog and leaves the work
 * order untouched.
 */
package com.solnonia.hvat.workorder;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {

	final DeleteWorkOrderDialog dialog;

	DeleteCancelListener(DeleteWorkOrderDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
