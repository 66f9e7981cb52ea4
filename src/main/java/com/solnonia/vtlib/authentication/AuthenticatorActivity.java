/*
 * Hosts the login fragment for the account manager's add-account flow, asks for storage and
 * location permissions, and hands a successful login back to the account manager as this
 * activity's result.
 */
package com.solnonia.vtlib.authentication;

import android.accounts.AccountAuthenticatorActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;

public class AuthenticatorActivity extends AccountAuthenticatorActivity implements AuthResultListener {

    private static final String TAG = AuthenticatorActivity.class.getSimpleName();

    private PermissionHelper permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String authTokenType = getIntent().getStringExtra("AUTH_TYPE");
        // Defaults to "Full access", the same token type StartMainActivity requests.
        if (authTokenType == null) authTokenType = "Full access";

        // The fragment is added only when none is present, so a recreated activity keeps its
        // restored fragment instead of stacking a second one.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            AuthenticatorFragment fragment = AuthenticatorFragment.newInstance(authTokenType);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }

        permissionHelper = new PermissionHelper(this);
        // Request code 1; the activity is closed if the permissions are denied
        permissionHelper.requestPermissions(
                new Permission[]{Permission.Storage, Permission.Location},
                1,
                new AuthenticatorPermissionListener(this));
    }

    @Override
    public void onAuthResult(int result, Intent data) {
        // Any result other than RESULT_OK leaves the activity open.
        if (result == RESULT_OK) {
            finishLogin(data);
        }
    }

    private void finishLogin(Intent intent) {
        Log.d(TAG, "> finishLogin");

        // The bundle must be set before finish, since AccountAuthenticatorActivity passes it to
        // the account manager's response when it finishes.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so the helper can call AuthenticatorPermissionListener with the outcome.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
