/*
 * List-fragment counterpart of AccountFragment without its preference listener: on attach it
 * caches the application context, the active account from the session manager and the user id from
 * that account's preferences.
 */
package com.solnonia.vtlib.util;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;

import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.app.AccountSessionManager;

public class AccountListFragment extends ListFragment {

    /**
     * Null until onAttach, so getHosAlgorithm and getUserPreferences throw a NullPointerException
     * if called earlier.
     */
    private IVtAccount account;
    private long userId;
    private Context appContext;
    public IVtAccount getAccount() {
        return account;
    }

    public IHosAlgorithm getHosAlgorithm() {
        return account.getHosAlg();
    }

    public long getUserId() {
        return userId;
    }

    public Context getAppContext() {
        return appContext;
    }

    public IUserPreferences getUserPreferences() {
        return account.getUserPrefs();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
        final AccountSessionManager sessionManager = AccountSessionManager.getInstance(appContext);
        account = sessionManager.getActiveAccount();
        // Needs account set on the line above, because getUserPreferences reads it.
        userId = getUserPreferences().getUserId();
    }
}
