/*
 * Receives the result of the SMS permission request made for a test message. A grant sends the
 * test message through the fragment. A denial does nothing, and the request code is ignored in
 * both cases.
 */
package com.solnonia.hvat.message.configure;

import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionResultListener;

import java.util.List;

class TestMessagePermissionListener implements PermissionResultListener {
    final ConfigureFragment fragment;

    TestMessagePermissionListener(ConfigureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<Permission> grantedPermissions) {
        fragment.sendTestMessage();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<Permission> deniedPermissions) {
        // nothing to do
    }

}
