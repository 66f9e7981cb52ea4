/*
 * Exit-button handler for AppVersionInvalidDialog: cancels the alert first, then finishes the
 * activity hosting the fragment.
 */
package com.solnonia.vtlib.dialogs;

import android.content.DialogInterface;

class ExitAppClickListener implements DialogInterface.OnClickListener {

	final AppVersionInvalidDialog dialog;

	ExitAppClickListener(AppVersionInvalidDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
		dialog.getActivity().finish();
	}
}
