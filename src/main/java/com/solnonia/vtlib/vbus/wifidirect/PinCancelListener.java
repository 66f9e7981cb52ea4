/*
 * Cancel button of the PIN dialog: closes the dialog without passing any PIN to the listener.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.view.View;

class PinCancelListener implements View.OnClickListener {

	final PinDialogShowListener pinDialog;

	PinCancelListener(PinDialogShowListener pinDialog) {
		this.pinDialog = pinDialog;
	}

	@Override public void onClick(View v) {
		pinDialog.dialog.getDialog().dismiss();
	}
}
