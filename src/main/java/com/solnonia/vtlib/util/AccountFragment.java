/*
 * Base fragment that, on attach, resolves the active account from the session manager and caches
 * the application context, the user id from that account's preferences and the default shared
 * preferences, then exposes them through getters for subclasses. The getters that go through the
 * account (engine, algorithm, name, preferences) read it on each call, so they need onAttach to
 * have run first. Between onResume and onPause a DriverLogsPreferenceListener watches the default
 * shared preferences and may restart the main screen.
 */
package com.solnonia.vtlib.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IHosEngine;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.app.AccountSessionManager;

public class AccountFragment extends Fragment {

    private AccountSessionManager app;
    private IVtAccount account;
    private long userId;
    private SharedPreferences preferences;
    /**
     * Created together with this fragment so the listener can read context and start activities
     * through it; the same instance must be passed to both register and unregister.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new DriverLogsPreferenceListener(this);
    /**
     * Package-private so DriverLogsPreferenceListener can read it; holds the application context,
     * not the activity.
     */
    Context context;

    public AccountSessionManager getApp() {
        return app;
    }

    public IVtAccount getAccount() {
        return account;
    }

    public IHosEngine getHosEngine() {
        return account.getHosEngine();
    }

    public IHosAlgorithm getHosAlgorithm() {
        return account.getHosAlg();
    }

    public long getUserId() {
        return userId;
    }

    public String getAccountName() {
        return account.getAccountName();
    }

    public Context getAppContext() {
        return context;
    }

    public IUserPreferences getUserPreferences() {
        return account.getUserPrefs();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        app = AccountSessionManager.getInstance(context);
        account = app.getActiveAccount();
        // Must follow the account assignment above, since getUserPreferences dereferences account.
        userId = getUserPreferences().getUserId();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Keep the screen on when the user preferences ask for it
        if(getUserPreferences().keepScreenOn()){
            // The flag is added to the activity's window and nothing here clears it when this
            // fragment detaches.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so preference changes made while
        // paused trigger no restart.
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }
}
