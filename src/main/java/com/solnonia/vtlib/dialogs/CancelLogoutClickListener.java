/*
 * Cancel-button handler for LogoutDialogFragment; it only dismisses the fragment, so no logout and
 * no preference change take place.
 */
package com.solnonia.vtlib.dialogs;

import android.content.DialogInterface;

class CancelLogoutClickListener implements DialogInterface.OnClickListener {

	final LogoutDialogFragment dialog;

	CancelLogoutClickListener(LogoutDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialog.dismiss();
	}
}
