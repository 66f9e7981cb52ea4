/*
 * Builds a logout confirmation from an inflated layout with a message, an all-users checkbox and a
 * close-app checkbox; the buttons go to ConfirmLogoutClickListener and CancelLogoutClickListener.
 * The driver variant of the message is used when driver logs are shown and the last duty event is
 * not off duty. With more than one account, all users is shown and close-app starts unchecked and
 * disabled until all users is checked. The accounts handed to the logout listener are either every
 * app account or just the one passed to newInstance.
 */
package com.solnonia.vtlib.dialogs;

import android.accounts.Account;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solnonia.drivertraq.dialogs.BaseDrivertraqDialog;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.authentication.AccountUtils;

import java.util.ArrayList;

public class LogoutDialogFragment extends BaseDrivertraqDialog {

	/**
	 * Package-private so the click and check listeners can read and change it; assigned in
	 * onCreateDialog, so it is null before the dialog is built.
	 */
	CheckBox closeAppCheckBox;

	public static LogoutDialogFragment newInstance(final Account account) {

		final Bundle args = new Bundle();
		// onResume hides the dialog when this flag is true; it starts false here.
		args.putBoolean("isHidden", false);
		args.putParcelable("account", account);

		final LogoutDialogFragment adf = new LogoutDialogFragment();
		adf.setArguments(args);

		return adf;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// hide keeps the dialog and its state but makes it invisible, unlike dismiss.
		if (getArguments().getBoolean("isHidden")) {
			getDialog().hide();
		}
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		final View dialogView = LayoutInflater.from(getActivity())
				.inflate(LayoutIds.dialog_logout, null);

		final CheckBox allUsersCheckBox
				= (CheckBox) dialogView.findViewById(ViewIds.cb_all_users);
		closeAppCheckBox = (CheckBox) dialogView.findViewById(ViewIds.cb_logout_close_app);
		final TextView confirmMessageView
				= (TextView) dialogView.findViewById(ViewIds.tv_logout_confirm_message);

		String logoutMsg = getString(ResourceIds.logout_confirm);

		if (getUserPrefs().showDriverLogs() &&
				(getHosEngine().getHosAlg().getLastHosDuty().getEventType() != EventType.OffDuty)) {
			logoutMsg = getString(ResourceIds.logout_confirm_driver);
		}

		confirmMessageView.setText(logoutMsg);

		// With one account this leaves close-app enabled in whatever checked state the layout
		// gives it.
		closeAppCheckBox.setEnabled(true);

		// More than one account: the all-users box becomes visible, and close-app is cleared and
		// locked until all users is checked.
		if (getApp().getAccounts().size() > 1) {
			allUsersCheckBox.setVisibility(View.VISIBLE);
			closeAppCheckBox.setChecked(false);
			closeAppCheckBox.setEnabled(false);
		}

		allUsersCheckBox.setOnCheckedChangeListener(new CloseAppCheckedChangeListener(this));

		return new AlertDialog.Builder(getActivity()).setTitle("Logout")
				.setView(dialogView)
				.setCancelable(false)
				.setPositiveButton("Logout", new ConfirmLogoutClickListener(this, allUsersCheckBox))
				.setNegativeButton("Cancel", new CancelLogoutClickListener(this))
				.create();
	}

	/**
	 * With all set, each app account is looked up by name through AccountUtils.findAccount, giving
	 * one entry per app account in the same order. Otherwise the list holds only the Account
	 * stored under "account" in the arguments.
	 */
	ArrayList<Account> getSelectedAccounts(boolean all) {

		final ArrayList<Account> accounts = new ArrayList<>();

		if (all) {
			for (IVtAccount account : getApp().getAccounts()) {
				Account userAccount = AccountUtils.findAccount(getActivity(), account.getAccountName());
				accounts.add(userAccount);
			}
		} else {
			Account account = getArguments().getParcelable("account");
			accounts.add(account);

		}

		return accounts;
	}
}
