/*
 * Finishes a send that was waiting on the SMS and phone permission request. When
 * onPermissionsGranted fires, it calls sendMessage on the fragment through the click listener that
 * asked; on denial nothing is sent.
 */
package com.solnonia.hvat.message.main;

import java.util.List;

import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionResultListener;

class SendPermissionCallback implements PermissionResultListener {

    final SendMessageClickListener clickListener;

    SendPermissionCallback(SendMessageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<Permission> acceptedPermissions) {
        clickListener.fragment.sendMessage();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<Permission> deniedPermissions) {}
}
