/*
 * Gives subclasses the session manager, the active account and the application context, all
 * captured in onCreate after super.onCreate. The user preferences, user id, HOS engine and HOS
 * algorithm are all read through that one account. Every field is null until onCreate runs. The
 * account is the one active at creation and is never reassigned later in this class.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.os.Bundle;

import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IHosEngine;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.app.AccountSessionManager;

/**
 * This base class should be used to derive your Activity implementations.  It provides quick access to the AccountSessionManager,
 * user preferences, account values, and the HOS engine.
 *
 */
public class VtBaseActivity extends android.support.v7.app.AppCompatActivity {

    private AccountSessionManager app;
    private IVtAccount account;
    private Context appContext;

    public AccountSessionManager getApp() {
        return app;
    }

    public IVtAccount getAccount() {
        return account;
    }

    public long getUserId4() {
        return getUserPrefs().getUserId();
    }

    public IHosEngine getHosEngine() {
        return account.getHosEngine();
    }

    public IHosAlgorithm getHosAlgorithm() {
        return account.getHosAlg();
    }

    public Context getContext() {
        return appContext;
    }

    public IUserPreferences getUserPrefs() {
        return account.getUserPrefs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        app = AccountSessionManager.getInstance(appContext);
        account = app.getActiveAccount();
    }
}
