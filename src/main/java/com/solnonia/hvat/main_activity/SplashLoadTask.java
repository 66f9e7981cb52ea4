/*
 * Works out what a splash launch asked for and carries it out off the UI thread, then picks the
 * next screen on the UI thread. doInBackground reads the launch_type extra of the activity's
 * intent and then does one of three things through the activity's appSession: adds a logged-in
 * account, makes one account active, or logs accounts out. It returns a SplashParams holding an
 * error title and message when something fails, and null otherwise. onPostExecute either shows
 * that error in a non-cancelable dialog, opens the next screen for the now-active account, or
 * finishes the splash activity.
 */
package com.solnonia.hvat.main_activity;

import android.accounts.Account;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.authentication.AccountCreator;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.error.AccountCreationException;
import com.solnonia.vtlib.model.impl.UserPreferences;
import com.solnonia.vtlib.startup.StartupHelper;
import com.solnonia.vtlib.util.UnidentifiedDriverHelper;
import com.solnonia.vtlib.util.UserLookup;

import java.util.ArrayList;

class SplashLoadTask extends AsyncTask<Void, Void, SplashParams> {

    final SplashActivity activity;

    SplashLoadTask(SplashActivity act) {
        activity = act;
    }

    @Override
    protected SplashParams doInBackground(Void... params) {
        return resolveLaunch(params);
    }

    @Override
    protected void onPostExecute(SplashParams result) {
        showResult(result);
    }

    /**
     * Launch types: 0 logs in an account, 1 makes a named account active, and 2 logs out the
     * parceled accounts. Any other value, including the -1 default when the extra is absent, goes
     * straight to startup initialization. Error returns leave before StartupHelper.initialize
     * runs.
     */
    protected SplashParams resolveLaunch(Void... params) {

        int launchType = activity.getIntent().getIntExtra("launch_type", -1);

        switch (launchType) {

            case 0:

                boolean isAddAccount = activity.getIntent().getBooleanExtra("is_add_account", false);
                String accountName = activity.getIntent().getStringExtra("account_name");

                // The account is looked up by the account_name extra; its user id and name then
                // key the preferences built below.
                Account account = AccountUtils.findAccount(activity.getApplicationContext(), accountName);
                long userId = AccountUtils.getUserId(activity.getApplicationContext(), account);

                UserPreferences userPrefs =
                        new UserPreferences(activity.getApplicationContext(), userId, accountName, true);

                try {
                    // This runs before the co-driver check, so the unidentified driver account can
                    // be created even when the login is then refused.
                    registerUnidentifiedAccount(account, userPrefs);
                } catch (AccountCreationException e) {
                    Log.e(SplashActivity.TAG, "Error creating unidentified driver account", e);

                    // When the cause is an AuthFailureError, a fixed message is shown instead of the exception
                    // text.
                    if (e.getCause() instanceof AuthFailureError) {
                        return new SplashParams(activity, "Account Creation Error", "There was an error setting up the account. Please contact Acme Telematics for assistance.");
                    } else {
                        return new SplashParams(activity, "Account Creation Error", e.getMessage());
                    }
                }

                // The driver-user check applies only when is_add_account is true; with false it is
                // skipped.
                if (isAddAccount && !UserLookup.isDriverUser(userPrefs)) {
                    return new SplashParams(activity, "Co-Driver Login Error", "A non-driver accounts cannot be login as co-driver.");
                }

                // The account joins the session only after both checks pass.
                activity.appSession.addAccount(userPrefs);

                break;

            case 1:

                String accountEvent = activity.getIntent().getStringExtra("account_name");
                boolean restartServices = activity.getIntent().getBooleanExtra("restart_services", false);

                activity.appSession.setActiveAccount(accountEvent, restartServices);
                break;

            case 2:

                ArrayList<Account> accountsLoggedOut = activity.getIntent().getParcelableArrayListExtra("accounts_logged_out");
                activity.appSession.logoutAccountsAndSwitch(accountsLoggedOut, true);
                break;
        }

        StartupHelper.initialize(activity.getApplicationContext());

        return null;
    }

    /**
     * Creates the unidentified driver account only for users whose driver logs are shown, and only
     * when none exists yet. It is linked to the given account and uses the app's account type.
     */
    private void registerUnidentifiedAccount(Account account, IUserPreferences userPrefs) {
        if (userPrefs.showDriverLogs()) {
            Account unidentifiedDriverAccount = AccountUtils.findUnidentifiedDriverAccount(activity.getApplicationContext());

            if (unidentifiedDriverAccount == null) {
                String accountType = activity.getResources().getString(ResourceIds.account_type);

                AccountCreator creator = new AccountCreator(activity.getApplicationContext());
                creator.createUnidentifiedDriverAccount(account, accountType, "Full access");
            }
        }
    }

    /**
     * A null result means no error. A manual login with driver logs shown goes to the drawer
     * screen with the launch type forwarded, and any other manual login goes to MainActivity. When
     * no account is active, or the login is not manual, the splash just finishes.
     */
    protected void showResult(SplashParams result) {
        super.onPostExecute(result);

        UnidentifiedDriverHelper driverHelper = new UnidentifiedDriverHelper();

        if (result != null) {
            Bundle messageBundle = new Bundle();
            messageBundle.putBoolean("EXTRA_CANCELABLE", false);

            MessageDialogFragment fragment =
                    MessageDialogFragment.newInstance(result.appName, result.versionText, "OK", messageBundle);
            fragment.setCancelable(false);

            fragment.show(activity.getFragmentManager(), "messageDialogTag");
        } else if (activity.appSession.getActiveAccount() != null && driverHelper.isManualLogin(activity.appSession.getActiveAccount())) {
            if (activity.appSession.getActiveAccount().getUserPrefs().showDriverLogs()) {
                Intent mainIntent = new Intent(activity, MainActivityDrawer.class);
                mainIntent.putExtra("from_splash_screen", true);
                mainIntent.putExtra("launch_type",
                        activity.getIntent().getIntExtra("launch_type", -1));
                activity.launchNext(mainIntent);
            } else {
                activity.launchNext(new Intent(activity, MainActivity.class));
            }
        } else {
            activity.finish();
        }
    }
}
