/*
 * Runs the login off the main thread. It creates the account with the given credentials, fetches
 * the server's minimum app version for that account, and compares it with the installed version.
 * The outcome travels in an Intent: ERR_MSG for an account or property failure, APPMIN_ERR_MSG for
 * an outdated build, or the account name and type on success. onPreExecute shows the fragment's
 * shared progress dialog, and deliverResult dismisses it before routing the Intent.
 */
package com.solnonia.vtlib.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.api.AccountPropertySync;
import com.solnonia.vtlib.error.AccountCreationException;
import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.util.VersionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LoginTask extends AsyncTask<String,Integer,Intent> {
    final AuthenticatorFragment fragment;

    LoginTask(AuthenticatorFragment af) {
        super();
        fragment = af;
    }

    @Override
    protected Intent doInBackground(String... params) {
        return loginAndCheckVersion(params);
    }
    
    @Override
    protected void onPostExecute(Intent result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.progressDialog.show2( fragment.getFragmentManager());
    }

    /**
     * Each failure returns early, so the version check runs only for an account that was actually
     * created.
     */
    protected Intent loginAndCheckVersion(String... params) {
        String accountName = params[0];
        String passwd = params[1];
        String accountType = params[2];
        String authTokenType = params[3];

        AccountCreator ac = new AccountCreator(fragment.context);
        Account account;
        Intent result;

        try {
            account = ac.createAccount(accountName, passwd, accountType, authTokenType);
        } catch( AccountCreationException e ) {
            Log.e(AuthenticatorFragment.TAG, "Error creating account.", e);
            result = new Intent().putExtra("ERR_MSG", e.getMessage());
            return result;
        }

        // credentials are valid; fetch the minimum app version from the server and don't
        // continue if this build is older
        String minimumAppVersion;

        try {
            AccountPropertySync apSync = new AccountPropertySync(fragment.context);
            Map<String,String> properties = new HashMap<>();
            properties.put("name", "app.version.minimum");
            // Requests the single property named app.version.minimum and takes the value of the
            // first returned entry.
            List<?> accountProperties = apSync.fetch(account, properties);
            minimumAppVersion = ((AccountProperty) accountProperties.get(0)).getValue();
        } catch( AccountCreationException e ) {
            Log.e(AuthenticatorFragment.TAG, "Unable to retrieve minimum app version", e);
            result = new Intent().putExtra("ERR_MSG", e.getMessage());
            return result;
        }

        // the version strings are compared component by component as numbers
        String buildVersion = VersionUtils.getAppVersion(fragment.context);

        // validate min version requirement
        if( compareVersions(minimumAppVersion, buildVersion) > 0 ) {
            Log.e(AuthenticatorFragment.TAG, "Error: Invalid app version, please update.");
            String message = "Your " + fragment.context.getString(ResourceIds.app_name) +
                    " version is " +  buildVersion +
                    ". This version is no longer supported. Please upgrade to " +
                    minimumAppVersion + " or greater for stable operation.";

            // reject authentication
            result = new Intent().putExtra("APPMIN_ERR_MSG",
                    message);
        } else {
            // accept authentication
            result = new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        }

        return result;
    }

    /**
     * Returns a positive number when a is newer than b, a negative one when older, and zero when
     * equal. Each dot-separated part drops its leading zeros and everything after its leading
     * digits. Parts are then compared by digit count first and lexically only on a tie, which
     * orders numbers without parsing them, so a long part cannot overflow. For example, in "1.10"
     * vs "1.9", "10" has 2 digits against 1, so the result is positive. A missing part counts as
     * "", so "1.0" equals "1", and "2.0.1" vs "2" compares "1" with "" and comes out positive.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].replaceAll("^0*(\\d*).*$", "$1") : "";
            String y = i < pb.length ? pb[i].replaceAll("^0*(\\d*).*$", "$1") : "";
            if (x.length() != y.length()) {
                return x.length() - y.length();
            }
            int c = x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * ERR_MSG is checked before APPMIN_ERR_MSG. On success the host activity must implement
     * AuthResultListener, because it is cast unconditionally.
     */
    protected void deliverResult(final Intent result) {
        // dismiss the dialog
        fragment.progressDialog.dismissIfAdded();
        if( result.hasExtra("ERR_MSG")) {
            fragment.showLoginError(result, 0);
        } else if( result.hasExtra("APPMIN_ERR_MSG")) {
            fragment.showLoginError(result, 1);
        } else {
            ((AuthResultListener) fragment.activity).onAuthResult(Activity.RESULT_OK, result);
        }
    }

}
