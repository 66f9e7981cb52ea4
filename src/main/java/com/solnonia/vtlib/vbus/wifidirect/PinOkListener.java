/*
 * OK button of the PIN dialog: passes the entered text to the listener when one is set, then
 * closes the dialog either way.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.view.View;

class PinOkListener implements View.OnClickListener {

	final PinDialogShowListener pinDialog;

	PinOkListener(PinDialogShowListener pinDialog) {
		this.pinDialog = pinDialog;
	}

	@Override public void onClick(View v) {
		if (pinDialog.dialog.listener != null) {
			pinDialog.dialog.listener.onPinEntered(pinDialog.dialog.pinEditText.getText().toString());
		}
		pinDialog.dialog.getDialog().dismiss();
	}
}
