/*
 * Callback interface receiving the accounts whose sync failed or succeeded.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;

import java.util.ArrayList;

public interface AccountSyncListener {
    void onAccountsFailed(ArrayList<Account> accounts);

    void onAccountsSynced(ArrayList<Account> accounts);
}
