/*
 * OK-button handler for ErrorDialogFragment; it closes the alert by cancelling the DialogInterface
 * it was clicked on.
 */
package com.solnonia.vtlib.dialogs;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final ErrorDialogFragment dialog;

	DismissClickListener(ErrorDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
	}
}
