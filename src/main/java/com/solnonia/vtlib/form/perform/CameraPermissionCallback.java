/*
 * Receives the outcome of the camera permission request that CameraClickListener makes. On a grant
 * it reaches the fragment through that listener's owner and launches the camera, which uses the
 * mediaItem the listener already set.
 */
package com.solnonia.vtlib.form.perform;

import java.util.List;

import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionResultListener;

class CameraPermissionCallback implements PermissionResultListener {
    final CameraClickListener owner;
    CameraPermissionCallback(CameraClickListener owner) {
        this.owner = owner;
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<Permission> perms) {
        owner.owner.launchCamera();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<Permission> perms) {

    }
}
