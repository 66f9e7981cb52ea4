/*
 * Implemented by the host activity to log out the accounts chosen in LogoutDialogFragment.
 */
package com.solnonia.vtlib.dialogs;

import android.accounts.Account;
import android.app.DialogFragment;

import java.util.ArrayList;

public interface LogoutListener {

	void onLogout(DialogFragment dialogFragment, ArrayList<Account> listAccounts);
}
