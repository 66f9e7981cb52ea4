/*
 * Callback run when an uncertified logs dialog is dismissed, receiving the fragment, its logout
 * flag and the accounts to log out.
 */
package com.solnonia.drivertraq.dialogs;

import android.accounts.Account;
import android.app.DialogFragment;

import java.util.ArrayList;

public interface UncertifiedLogsDismissListener {
    void onDialogDismissed(DialogFragment dialog, boolean logoutOnDismiss, ArrayList<Account> accounts);
}
