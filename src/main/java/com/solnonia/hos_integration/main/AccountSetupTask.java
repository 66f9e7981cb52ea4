/*
 * Runnable that finishes setup for a list of accounts, keeping the activity's progress dialog on
 * screen from before the setup starts until after it returns.
 */
package com.solnonia.hos_integration.main;

import java.util.ArrayList;

class AccountSetupTask implements Runnable {

    final LoginTaskActivityDialog dialog;
    final ArrayList accounts;

    AccountSetupTask(LoginTaskActivityDialog dialog, ArrayList accounts) {
        this.dialog = dialog;
        this.accounts = accounts;
    }

    @Override public void run() {
        dialog.progressDialog.show2(dialog.getFragmentManager());
        dialog.finishAccountSetup(accounts);
        dialog.progressDialog.dismissIfAdded();
    }
}
