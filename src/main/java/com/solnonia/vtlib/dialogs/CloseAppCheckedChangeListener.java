/*
 * Links LogoutDialogFragment's checkboxes: close-app is enabled only while all users is checked,
 * and unchecking all users also unchecks close-app.
 */
package com.solnonia.vtlib.dialogs;

import android.widget.CompoundButton;

class CloseAppCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final LogoutDialogFragment dialog;

	CloseAppCheckedChangeListener(LogoutDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		if (!b) {
			dialog.closeAppCheckBox.setChecked(false);
		}

		// One vs. All selected
		dialog.closeAppCheckBox.setEnabled(b);
	}
}
