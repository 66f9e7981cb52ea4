/*
 * Background login task for the activity. The pre-execute hook shows the progress dialog, the
 * background hook creates the account from four string arguments, and the post-execute hook routes
 * the resulting Intent back to the activity. Success is encoded as account name and type extras,
 * and failure as an "ERR_MSG" extra holding a LoginResult. The activity reference is replaced
 * through attachActivity and cleared by cancelWork. The task deregisters itself from TaskManager
 * once it has handled its result.
 */
package com.solnonia.hos_integration.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.solnonia.hos_integration.tasks.InspectionTask;
import com.solnonia.hos_integration.tasks.TaskManager;
import com.solnonia.vtlib.authentication.AccountCreator;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.error.AccountCreationException;

import java.util.concurrent.TimeoutException;

class LoginTask extends InspectionTask {

    final LoginTaskActivityDialog dialog;

    public LoginTask(LoginTaskActivityDialog dialog, Activity context) {
        super();
        this.dialog = dialog;
        this.activity = context;
    }

    private Activity activity;

    @Override
    protected void onPreExecute() {
        dialog.progressDialog.show2(dialog.getFragmentManager());
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast holds because performLogin passes a String[] to execute. The order is email,
        // password, account type, access level, matching the indices read in authenticate.
        return authenticate((String[]) params);
    }

    @Override
    protected void onPostExecute(Object loginResult) {
        handleResult((Intent) loginResult);
    }

    protected Intent authenticate(String... args) {
        String email = args[0];
        String password = args[1];
        String accountType = args[2];
        String accessLevel = args[3];

        AccountCreator accountCreator = new AccountCreator(activity);

        try {
            Account newAccount = accountCreator.createAccount(email, password,
                    accountType, accessLevel);

            return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME,
                    newAccount.name).putExtra(AccountManager.KEY_ACCOUNT_TYPE,
                    newAccount.type);
        } catch (AccountCreationException e) {
            int errMsgId = 2;

            // Cause types are tested before the message text. A connection failure therefore maps
            // to 4 even if its message also contains a marker phrase. For example, a
            // TimeoutException cause yields 7, and a cause of any other type whose text matches
            // neither phrase yields 6.
            if (e.getCause() instanceof NoConnectionError) {
                errMsgId = 4;
            } else if (e.getCause() instanceof com.android.volley.AuthFailureError) {
                errMsgId = 2;
            } else if (e.getCause() instanceof TimeoutError
                    || e.getCause() instanceof TimeoutException) {
                errMsgId = 7;
            } else if (e.getLocalizedMessage().contains("contact SolnoNia")) {
                errMsgId = 9;
            } else if (e.getLocalizedMessage().contains("unknown error")) {
                errMsgId = 8;
            } else {
                errMsgId = 6;
            }

            LoginResult loginResult = new LoginResult(dialog, errMsgId, e.getMessage());

            Log.e(LoginTaskActivityDialog.logTag, "Error creating account.", e);

            return new Intent().putExtra(
                    "ERR_MSG", loginResult);
        }
    }

    protected void handleResult(Intent intent) {
        dialog.progressDialog.dismissIfAdded();

        // The error key alone decides failure. Otherwise the account is looked up by name, and
        // sync starts only if that lookup returns an account; on null, nothing further happens in
        // this branch.
        if (intent.hasExtra("ERR_MSG")) {
            LoginResult loginError = (LoginResult) (intent
                    .getSerializableExtra("ERR_MSG"));
            dialog.handleLoginResult(activity, loginError);

        } else {
            String accountName = intent
                    .getExtras()
                    .getString(AccountManager.KEY_ACCOUNT_NAME);

            Account account = AccountUtils.findAccount(
                    dialog.getApplicationContext(), accountName);

            if (account != null) {
                dialog.setResult(Activity.RESULT_OK);
                dialog.startSync(activity, account);
            }
        }

        // Deregisters in both outcomes, undoing the addTask done in performLogin.
        TaskManager.getInstance().removeTask(this);
    }

    @Override
    protected void attachActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void cancelWork() {
        this.activity = null;
    }
}
