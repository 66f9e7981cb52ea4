/*
 * Entry activity that, on each resume, either runs the account manager's add-account flow or goes
 * straight to the splash screen. syncAccount enables sync on an account's first login and shows a
 * user-preference sync dialog. Through the AccountSyncListener callbacks, success and failure both
 * launch the splash screen with the username from the first account's preferences. The dialog's
 * fragment tag also serves as a guard, so onResume does not restart sign-in while a sync is shown.
 */
package com.solnonia.vtlib.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hvat.main_activity.SplashActivity;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.eula.EulaActivity;
import com.solnonia.vtlib.model.impl.UserPreferences;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.sync.AccountSyncListener;
import com.solnonia.vtlib.sync.SyncProgressDialog;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.util.UnidentifiedDriverHelper;
import com.solnonia.vtlib.util.VersionUtils;

import java.util.ArrayList;

public class StartMainActivity extends Activity implements AccountSyncListener {

    String logTag = this.getClass().getSimpleName();

    private AccountManager accountManager;
    private AccountSessionManager session;

    /**
     * Taken from the "is_add_account" extra. It forces the add-account flow even when a manual
     * login is active, and it is forwarded to the splash screen.
     */
    private boolean isAddAccount;

    public StartMainActivity() {
        isAddAccount = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = AccountSessionManager.getInstance(this);
        accountManager = AccountManager.get(this);

        Bundle activityExtras = getIntent().getExtras();
        if (activityExtras != null) {
            isAddAccount = activityExtras.getBoolean("is_add_account", false);
        }

        // The version check runs with the active account, which may be null, before any other
        // decision.
        VersionUtils.checkVersion(this, session.getActiveAccount());

        // The theme is chosen from preferences before any view is created. applyStyle with true
        // lets the font style override matching theme attributes.
        setTheme(com.solnonia.vtlib.preferences.AppPreferences.getColorScheme(getApplicationContext()));
        getTheme().applyStyle(com.solnonia.vtlib.preferences.AppPreferences.getFontStyle(getApplicationContext()), true);

        if (!AppPreferences.isEulaAccepted(this)) {
            startActivity(new Intent(this, EulaActivity.class));
            finish();
        }

        // This flag is one-shot: it is reset before finishing, so the next launch proceeds
        // normally.
        if (AppPreferences.isCloseAppOnLogout(this)) {
            AppPreferences.setCloseAppOnLogout(this, false);
            finish();
        }
    }

    /**
     * When loading, the splash gets launch type 0, the account name and the add-account flag.
     * Otherwise it gets launch type 3 only. Finishing afterwards keeps this activity out of the
     * back stack.
     */
    private void launchSplash(boolean loading, String name) {
        Intent intent = new Intent(this, SplashActivity.class);

        if (loading) {
            intent.putExtra("launch_type", 0);
            intent.putExtra("account_name", name);
            intent.putExtra("is_add_account", isAddAccount);
        } else {
            intent.putExtra("launch_type", 3);
        }

        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IVtAccount currentAccount = session.getActiveAccount();
        UnidentifiedDriverHelper helper = new UnidentifiedDriverHelper();

        if (!isSyncDialogShowing()) {

            // Sign-in runs when there is no active account, when an add was requested, or when the
            // active account is not a manual login according to the helper. Only an active manual
            // login with no add request goes straight to the splash screen.
            if (currentAccount == null || isAddAccount || !helper.isManualLogin(currentAccount)) {
                addAccount(getResources().getString(ResourceIds.account_type), "Full access");
            } else {
                launchSplash(false, currentAccount.getAccountName());
            }
        }
    }

    private boolean isSyncDialogShowing() {
        return getFragmentManager().findFragmentByTag("com.solnonia.vtlib.sync.SyncDialog") != null;
    }

    private void addAccount(String accountType, String authTokenType) {
        // Passing this activity lets the account manager start the authenticator screen itself.
        // The outcome goes to AddAccountCallback.
        accountManager.addAccount(accountType, authTokenType, null, null, this, new AddAccountCallback(this), null);
    }

    void syncAccount(Account vtAccount) {

        // Sync is enabled only once per account, and the flag is cleared first so later calls skip
        // this step.
        if (isFirstLogin(vtAccount)) {
            accountManager.setUserData(vtAccount, "SOLNONIA_FIRST_LOGIN", "false");
            AccountUtils.enableSync(vtAccount);
        }

        SyncProgressDialog syncDialog = SyncProgressDialog.newInstance(vtAccount, SyncRequestType.INCREMENTAL_SYNC, SyncObjectType.USER_PREFERENCE, false);

        // Committing while allowing state loss, then executing at once, makes the tagged fragment
        // visible to isSyncDialogShowing immediately, even if state has already been saved.
        getFragmentManager().beginTransaction().add(syncDialog, "com.solnonia.vtlib.sync.SyncDialog").commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
    }

    private boolean isFirstLogin(Account account) {
        // A missing key, or any value other than "true", means this is not a first login.
        return null != accountManager.getUserData(account, "SOLNONIA_FIRST_LOGIN") && accountManager.getUserData(account, "SOLNONIA_FIRST_LOGIN").equals("true");
    }

    void showMessage(final String msg) {
        // Empty or null messages are dropped. The toast is posted to the UI thread so this can be
        // called from other threads.
        if (TextUtils.isEmpty(msg)) return;

        runOnUiThread(new ShowToastRunnable(this, msg));
    }

    @Override
    public void onAccountsSynced(ArrayList<Account> vtAccounts) {
        // Expects at least one account and uses only the first. The failure callback below
        // proceeds in exactly the same way.
        IUserPreferences userPreferences = loadPreferences(vtAccounts.get(0));
        launchWithPreferences(userPreferences);
    }

    @Override
    public void onAccountsFailed(ArrayList<Account> vtAccounts) {
        IUserPreferences userPreferences = loadPreferences(vtAccounts.get(0));
        launchWithPreferences(userPreferences);
    }

    private void launchWithPreferences(IUserPreferences prefs) {
        launchSplash(true, prefs.getUsername());
    }

    private IUserPreferences loadPreferences(Account account) {
        // Builds preferences from the stored USER_ID and the account name. Their username is what
        // the splash screen receives.
        return new UserPreferences(getApplicationContext(), AccountUtils.getUserId(this, account), account.name, false);
    }
}
