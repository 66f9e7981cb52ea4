/*
 * When Firebase issues a new token, the token is saved in AppPreferences and the
 * GCM_REGISTRATION_ID user data is cleared on every account that AccountUtils returns.
 * VtTaskService is then asked to schedule registration with the argument 30.
 */
package com.solnonia.vtlib.gcm;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.services.VtTaskService;

public class VtInstanceIdListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Get updated InstanceID token.
        String token = FirebaseInstanceId.getInstance().getToken();
        handleNewToken(token);
    }

    private void handleNewToken(String token) {
        AppPreferences.setGcmRegistrationId(this, token);

        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = AccountUtils.getAccounts(this);
        for (Account account : accounts) {
            // Nulling the per-account value leaves no account holding the superseded token.
            accountManager.setUserData(account, "GCM_REGISTRATION_ID", null);
        }

        VtTaskService.scheduleGcmRegistration(this, 30);
    }
}
