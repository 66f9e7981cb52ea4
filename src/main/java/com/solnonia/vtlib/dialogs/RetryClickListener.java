/*
 * Retry-button handler for LoginFailedDialogFragment; it only cancels the alert, and no other
 * action is started here.
 */
package com.solnonia.vtlib.dialogs;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

	final LoginFailedDialogFragment dialog;

	RetryClickListener(LoginFailedDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
	}
}
