/*
 * Modal screen with a single way out. Back presses and outside touches are ignored, and its button
 * removes the current account from the session and the device, resets the server-password-changed
 * preference for the user, and restarts sign-in through StartMainActivity in a new task.
 */
package com.solnonia.vtlib.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.provider.dao.UserPreferenceDao;
import com.solnonia.vtlib.util.VtActivity;

public class SolnoniaReAuthenticateDialog extends VtActivity implements View.OnClickListener {

    public SolnoniaReAuthenticateDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.reauthenticate);
        setFinishOnTouchOutside(false);

        ((Button) findViewById(ViewIds.reauthenticate_btn)).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.reauthenticate_btn) {
            //First, remove the account from the account manager
            AccountManager accountManager = AccountManager.get(getBaseContext());
            String accountType = getResources().getString(ResourceIds.account_type);
            String accountName = getAccount().getAccountName();
            // The session drops the account first: handing over to the remaining account still
            // reads this account's Android data.
            getApp().removeAccount(accountName);

            Account[] accounts = accountManager.getAccountsByType(accountType);
            for (Account a : accounts) {
                // Name matching here is exact and case-sensitive, and every matching account of
                // the type is removed.
                if (accountName.equals(a.name)) {
                    accountManager.removeAccount(a, null, null);
                }
            }

            new UserPreferenceDao(getContext()).setBoolean(getUserId4(), getString(ResourceIds.preference_server_password_changed_key), false);

            //Go back to the login page, starting it with a new task
            Intent authenticateIntent = new Intent(getBaseContext(), StartMainActivity.class);
            // CLEAR_TOP removes any activities above an existing StartMainActivity in that task.
            authenticateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(authenticateIntent);

            finish();
        }
    }
}
