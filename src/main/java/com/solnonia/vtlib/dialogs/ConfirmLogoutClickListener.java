/*
 * Logout-button handler for LogoutDialogFragment. When the host activity implements
 * LogoutListener, it saves the close-app choice, gathers the selected accounts and calls onLogout.
 * The fragment is dismissed either way.
 */
package com.solnonia.vtlib.dialogs;

import android.accounts.Account;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.solnonia.vtlib.preferences.AppPreferences;

import java.util.ArrayList;

class ConfirmLogoutClickListener implements DialogInterface.OnClickListener {

	final LogoutDialogFragment dialog;

	/**
	 * The all-users checkbox; when checked, every app account is selected, otherwise only the
	 * account given to newInstance.
	 */
	final CheckBox checkBox;

	ConfirmLogoutClickListener(LogoutDialogFragment dialog, CheckBox checkBox) {
		this.dialog = dialog;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		if (dialog.getActivity() instanceof LogoutListener) {
			LogoutListener listener = ((LogoutListener) dialog.getActivity());
			AppPreferences.setCloseAppOnLogout(dialog.getAppContext(), dialog.closeAppCheckBox.isChecked());
			ArrayList<Account> accounts = dialog.getSelectedAccounts(checkBox.isChecked());
			listener.onLogout(dialog, accounts);
		}

		// Dismissing with state loss allowed avoids an exception if the activity's state was
		// already saved.
		dialog.dismissAllowingStateLoss();
	}
}
