/*
 * Reacts to the authenticator's permission request by closing AuthenticatorActivity when the
 * helper reports a denial. A grant needs no action.
 */
package com.solnonia.vtlib.authentication;

import java.util.List;

import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionResultListener;

class AuthenticatorPermissionListener implements PermissionResultListener {

    final AuthenticatorActivity activity;

    AuthenticatorPermissionListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<Permission> permissions) { }

    @Override
    public void onPermissionsDenied(int requestCode, List<Permission> permissions) {
        activity.finish();
    }
}
