/*
 * Dismisses the reassign dialog when Cancel is clicked; ReassignDrivingTimeDialog.onStart installs
 * it in place of the button's default handler.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

class ReassignCancelClickListener implements View.OnClickListener {

	final ReassignDrivingTimeDialog dialog;
	
	ReassignCancelClickListener(ReassignDrivingTimeDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
