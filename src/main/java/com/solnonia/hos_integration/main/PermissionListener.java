/*
 * Permission callback for the login activity. A grant resumes validation and login, while a denial
 * finishes the activity without attempting a login.
 */
package com.solnonia.hos_integration.main;

import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionResultListener;

import java.util.List;

class PermissionListener implements PermissionResultListener {

    final LoginTaskActivityDialog dialog;

    PermissionListener(LoginTaskActivityDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onPermissionsGranted(int requestCode, List<Permission> permissions) {
        dialog.validateAndLogin();
    }

    @Override public void onPermissionsDenied(int requestCode, List<Permission> permissions) {
        dialog.finish();
    }
}
