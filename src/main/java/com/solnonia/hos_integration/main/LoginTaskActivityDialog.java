/*
 * Activity that runs a login from credentials carried in its launch Intent. It makes sure storage
 * and location permissions are held, checks the trimmed user id and password, rejects a user id
 * the account DAO already returns a record for, and otherwise starts a LoginTask. A successful
 * login starts a user-preference sync through a dialog fragment, and either sync callback then
 * sets up the first account in the background. Validation errors, login failures and setup results
 * all pass through handleLoginResult, which sets the result and then finishes or shows a failure
 * dialog. The saved authenticating flag stops a recreated instance from starting a second login.
 */
package com.solnonia.hos_integration.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solnonia.hos_integration.tasks.TaskManager;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.AccountCreator;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.dialogs.ProgressDialogFragment;
import com.solnonia.vtlib.error.AccountCreationException;
import com.solnonia.vtlib.model.impl.UserPreferences;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;
import com.solnonia.vtlib.provider.dao.VtAccountDao;
import com.solnonia.vtlib.sync.AccountSyncListener;
import com.solnonia.vtlib.sync.SyncProgressDialog;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;

import java.util.ArrayList;

/**
 * Logs the user in.
 */
public class LoginTaskActivityDialog extends AppCompatActivity implements AccountSyncListener {

    static final String logTag = LoginTaskActivityDialog.class.getName();

    /**
     * True once this activity, or an earlier instance of it, has started or rejected a login
     * attempt.
     */
    private boolean authenticating;

    ProgressDialogFragment progressDialog;
    private PermissionHelper permissionHelper;
    private AccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountManager = AccountManager.get(this);
        permissionHelper = new PermissionHelper(this);

        // Looks for a progress fragment that a recreated activity may still hold under this tag. A
        // new one is built only when none is found.
        progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag(
                "ProgressDialog");

        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance(null, getString(ResourceIds.login_authenticate_message));
        }


        this.authenticating = savedInstanceState != null && savedInstanceState.getBoolean("isAuthenticating", false);


        // Login proceeds at once only when both permissions are already held. Otherwise it waits
        // for PermissionListener, which logs in on grant and finishes on denial.
        if (PermissionHelper.hasPermission(this, Permission.Storage) &&
                PermissionHelper.hasPermission(this, Permission.Location)) {
            validateAndLogin();
        } else  {
            permissionHelper.requestPermissions(
                    new Permission[]{Permission.Storage, Permission.Location},
                    1,
                    new PermissionListener(this));
        }
    }

    final void validateAndLogin() {

        // The guard stops a recreated instance from repeating validation or starting a second
        // task. The launch Intent must carry extras, since getExtras() returns null without them.
        if (!authenticating) {
            String username = getIntent().getExtras().getString(
                    "vt_login_id", "").trim();
            String password = getIntent().getExtras().getString(
                    "vt_password", "").trim();

            // Trimming comes first, so an id of only spaces becomes "" and yields code 3 with the
            // required-id message.
            if (username.length() == 0) {
                String loginUserIdRequiredMessage = getResources().getString(ResourceIds.login_user_id_required);
                handleLoginResult(this, new LoginResult(this,
                        3, loginUserIdRequiredMessage));
            } else if (password.length() == 0) {
                String passwordRequiredMessage = getResources().getString(
                        ResourceIds.login_password_required);
                handleLoginResult(this, new LoginResult(this,
                        5, passwordRequiredMessage));
            } else {
                performLogin(username, password);
            }

            // Set on every branch, including validation failures, so no attempt is repeated after
            // recreation.
            authenticating = true;
        }

        // Runs even when a login is already in progress, so a task registered by an earlier
        // instance can be attached to this one.
        TaskManager.getInstance().attachActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending tasks let go of this activity; a recreated one attaches itself again.
        TaskManager.getInstance().cancelAll();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isAuthenticating", authenticating);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAccountsSynced(ArrayList<Account> accounts) {
        // Sync success and sync failure both continue to account setup with the same list.
        setupAccounts(accounts);
    }

    @Override
    public void onAccountsFailed(ArrayList<Account> accounts) {
        setupAccounts(accounts);
    }

    private void setupAccounts(ArrayList<Account> accounts) {
        // Replaces the login progress fragment with one for setup. AsyncTask.execute runs the
        // setup on the shared serial background executor, off the main thread.
        progressDialog = ProgressDialogFragment.newInstance(null, "Setting up accounts");
        AsyncTask.execute(new AccountSetupTask(this, accounts));
    }

    /**
     * Sets up the first account and reports the result.
     *
     * @param accounts list of accounts
     */
    final void finishAccountSetup(ArrayList<Account> accounts) {
        // Only the first account is used, and an empty list throws IndexOutOfBoundsException here.
        Account account = accounts.get(0);

        UserPreferences userPreferences = new UserPreferences(getApplicationContext(),
                AccountUtils.getUserId(this, account), account.name, false);

        try {
            addAuthenticatorAccount(account, userPreferences);
        } catch (AccountCreationException e) {
            // Failure reports code 9, and the return skips registering the preferences with the
            // session manager.
            handleLoginResult(this, new LoginResult(this,
                    9,
                    "There was an error setting up the account. Please contact Fleetco for assistance."));
            return;
        }

        AccountSessionManager.getInstance(this).addAccount(userPreferences);
        handleLoginResult(this, new LoginResult(this, Activity.RESULT_OK, null));
    }

    private void addAuthenticatorAccount(Account account, IUserPreferences userPreferences) {
        // Adds an account when driver logs are shown and there is no current account.
        if (userPreferences.showDriverLogs() && AccountUtils.getCurrentAccount(getApplicationContext()) == null) {
            String accountType = getResources().getString(ResourceIds.account_type);
            String accessLevel = "Full access";

            AccountCreator accountCreator = new AccountCreator(getApplicationContext());
            accountCreator.createUnidentifiedDriverAccount(account, accountType, accessLevel);
        }
    }

    void handleLoginResult(Activity activity, LoginResult result) {
        int resultCode = result.getResultCode();
        String message = result.getMessage();

        // The result is set before branching, so when a failure dialog is shown the caller still
        // receives this code, with an empty Intent.
        setResult(resultCode, new Intent());

        switch (resultCode) {
            // RESULT_OK (-1) and RESULT_CANCELED (0) finish at once. Any other code, such as 3 for
            // an empty id or 1 for a known user, takes the default branch.
            case Activity.RESULT_OK:
            case Activity.RESULT_CANCELED:
                finish();
                break;
            default:
                // Typical invalid login error, like bad username or password.
                if (getIntent().getExtras().getBoolean("isShowLoginFailedDialog", true)) {
                    LoginFailedDialog dialog = LoginFailedDialog.newInstance(message);
                    activity.getFragmentManager().beginTransaction()
                            .add(dialog, "LoginFailedDialog").commitAllowingStateLoss();
                    activity.getFragmentManager().executePendingTransactions();
                } else {
                    finish();
                }
                break;
        }
    }

    void startSync(Activity activity, Account account) {
        // The flag is set to "false" before sync is enabled, so a later login of the same account
        // skips this step unless the flag reads "true" again.
        if (isFirstLogin(account)) {
            accountManager.setUserData(account, "SOLNONIA_FIRST_LOGIN", "false");
            AccountUtils.enableSync(account);
        }

        SyncProgressDialog syncDialog = SyncProgressDialog.newInstance(account,
                SyncRequestType.INCREMENTAL_SYNC, SyncObjectType.USER_PREFERENCE, false);

        activity.getFragmentManager().beginTransaction()
                .add(syncDialog, "com.solnonia.vtlib.sync.SyncDialog").commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
    }

    private boolean isFirstLogin(Account account) {
        // A missing value counts as not a first login, and only the exact string "true" matches.
        return accountManager.getUserData(account, "SOLNONIA_FIRST_LOGIN") != null
                && accountManager.getUserData(account,
                "SOLNONIA_FIRST_LOGIN").equals("true");
    }

    private void performLogin(String username, String password) {
        String accountType = getResources().getString(ResourceIds.account_type);
        String accessLevel = "Full access";

        VtAccountDao accountDao = new VtAccountDao(this);

        // A record already found for this id ends the attempt with code 1 and the
        // already-logged-in message, without starting a LoginTask.
        if (accountDao.getByEmail(username) != null) {
            String loginUserIdRequiredMessage = getResources().getString(ResourceIds.login_already_logged_in);
            handleLoginResult(this, new LoginResult(this,
                    1, loginUserIdRequiredMessage));
        } else {
            LoginTask loginTask = new LoginTask(this, this);
            // The task is registered with TaskManager before execute, so it is tracked from its
            // first hook. The argument order must match the indices read in
            // LoginTask.authenticate.
            TaskManager.getInstance().addTask(this, loginTask);
            loginTask.execute(new String[]{username, password, accountType, accessLevel});
        }
    }
}
