/*
 * Exit-button handler for LoginFailedDialogFragment: cancels the alert, then finishes the
 * fragment's host activity.
 */
package com.solnonia.vtlib.dialogs;

import android.content.DialogInterface;

class LoginFailedExitClickListener implements DialogInterface.OnClickListener {

	final LoginFailedDialogFragment dialog;

	LoginFailedExitClickListener(LoginFailedDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
		dialog.getActivity().finish();
	}
}
