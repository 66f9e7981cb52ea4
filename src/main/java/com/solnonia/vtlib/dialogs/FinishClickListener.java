/*
 * OK-button handler for NoLocationPermissionActivityDialog; finishing the activity leads to
 * onStop, which dismisses the warning.
 */
package com.solnonia.vtlib.dialogs;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

	final NoLocationPermissionActivityDialog dialog;

	FinishClickListener(NoLocationPermissionActivityDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.finish();
	}
}
