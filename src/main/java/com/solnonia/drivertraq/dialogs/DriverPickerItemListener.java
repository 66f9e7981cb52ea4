/*
 * Handles a row click in the driver picker. Clicking the primary row does nothing. Any other row
 * re-checks the primary row, so the visible selection does not move yet, and opens a
 * SwitchDriverDialog for the clicked name with the picker as its listener and target fragment.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

class DriverPickerItemListener implements DialogInterface.OnClickListener {
	
	final DriverPickerDialog dialog;
	
	DriverPickerItemListener(DriverPickerDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int btnIndex) {
		if (btnIndex == dialog.findPrimaryIndex()) return; //Ignore if they select the primary driver
        boolean hideMakePrimaryDriver = dialog.getArguments().getBoolean("HIDE_MAKE_PRIMARY_DRIVER", false);
        ((AlertDialog) d).getListView().setItemChecked(dialog.findPrimaryIndex(), true);
        SwitchDriverDialog userDialog = SwitchDriverDialog.newInstance((String) dialog.accountAdapter.getItem(btnIndex), hideMakePrimaryDriver);
        userDialog.setListener(dialog);
        userDialog.setTargetFragment(dialog, 0);
        userDialog.show(dialog.getFragmentManager(), "SwitchDriverAuthenticationDialog");
	}
}
