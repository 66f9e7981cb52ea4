/*
 * Receives the outcome of the camera permission request that CameraClickListener starts, and
 * launches the camera on the owning check-in fragment when permission is granted.
 */
package com.solnonia.hvat.workorder;

import java.util.List;

import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionResultListener;

class CameraPermissionCallback implements PermissionResultListener {

    final CameraClickListener parent;

    CameraPermissionCallback(CameraClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<Permission> permissions) {
        parent.fragment.launchCamera();
    }

    /**
     * A denial does nothing, so the camera button only acts again when tapped again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<Permission> permissions) {
    }
}
