/*
 * Receives the outcome of an AccountManager add-account request on behalf of StartMainActivity. On
 * success it reads the new account name from the result Bundle, looks up the matching Account, and
 * asks the activity to sync it. Cancellation closes the activity. Any other failure is logged and
 * its message shown to the user.
 */
package com.solnonia.vtlib.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.util.Log;

class AddAccountCallback implements AccountManagerCallback<Bundle> {

    final StartMainActivity activity;

    AddAccountCallback(StartMainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> result) {

        try {
            // getResult throws when the request was cancelled or failed, which routes control to
            // the catch blocks below instead of the lookup.
            Bundle bnd = result.getResult();

            Log.d(activity.logTag, "AddNewAccount Bundle is " + bnd);

            String accountName = bnd.getString(AccountManager.KEY_ACCOUNT_NAME);

            Account account = AccountUtils.findAccount(activity.getApplicationContext(), accountName);
            // If no account matches the returned name, the callback does nothing further and the
            // activity stays open.
            if( account != null ) activity.syncAccount(account);

        } catch( OperationCanceledException e ) {
            activity.finish();

        } catch( Exception e ) {
            Log.e(activity.logTag, "authenticateOrAddNewAccount: ", e);
            activity.showMessage(e.getMessage());
        }
    }
}
