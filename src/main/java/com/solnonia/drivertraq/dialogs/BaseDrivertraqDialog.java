package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;

import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IHosEngine;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.app.AccountSessionManager;

/**
 * BaseDrivertraqDialog provides access to common elements that are used in almost all dialogs.
 *
 */
public class BaseDrivertraqDialog extends DialogFragment {

    private AccountSessionManager app;
    private Context appContext;
    private IVtAccount account;
    private long userId;

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {

        // The account, session manager and user id are captured here once. Getters are only
        // meaningful after attach, and later active-account changes are not picked up.
        super.onAttach(activity);
        // The application context outlives the activity and is used for resolvers and preferences.
        appContext = activity.getApplicationContext();
        app = AccountSessionManager.getInstance(activity);
        account = app.getActiveAccount();
        userId = account.getUserPrefs().getUserId();
    }

    /**
     * Gets the app scoped Context provided by this Fragment's parent.
     *
     * @return The app scoped Context.
     */
    public Context getAppContext() {

        return appContext;
    }

    /**
     * Gets the hos algorithm of the account associated with this fragment.
     *
     * @return the hos algorithm of the account.
     */
    public IHosAlgorithm getHosAlgorithm() {

        // Read through the engine on every call rather than cached.
        return account.getHosEngine().getHosAlg();
    }

    /**
     * Gets the hos engine of the account associated with this fragment.
     *
     * @return the hos engine of the account.
     */
    public IHosEngine getHosEngine() {

        return account.getHosEngine();
    }

    /**
     * Gets the user ID of the account associated with this fragment.
     *
     * @return the user ID.
     */
    public long getUserId() {

        // Cached at attach time, not re-read from the account.
        return userId;
    }

    /**
     * Gets the account used by this fragment.
     *
     * @return The account.
     */
    public IVtAccount getAccount() {

        return account;
    }

    /**
     * Gets the app session manager.
     *
     * @return The app session manager.
     */
    public AccountSessionManager getApp() {

        return app;
    }

    /**
     * Gets the account name of the account associated with this fragment.
     *
     * @return the account name.
     */
    public String getAccountName() {
        return account.getAccountName();
    }

    /**
     * Returns the currently active account's user prefs.
     *
     * @return the user prefs.
     */
    public IUserPreferences getUserPrefs() {
        return account.getUserPrefs();
    }

}
