/*
 * Closes the driver picker when its Cancel (negative) button is pressed; the switch ignores any
 * other button index.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;

class DriverPickerCancelListener implements DialogInterface.OnClickListener {

	final DriverPickerDialog dialog;
	
	DriverPickerCancelListener(DriverPickerDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int btnIndex) {
	    switch (btnIndex) {
	        case DialogInterface.BUTTON_NEGATIVE:
	            dialog.dismiss();
	            break;
	    }
	}
}
