/*
 * Handles the check-in screen's camera button. It launches the camera at once when camera
 * permission is already held; otherwise it requests the permission and leaves the launch to a
 * CameraPermissionCallback.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;

class CameraClickListener implements View.OnClickListener {

    final WorkOrderCheckInFragment fragment;


    CameraClickListener(WorkOrderCheckInFragment parent) {
        fragment = parent;
    }

    @Override
    public void onClick(View view) {
        if (PermissionHelper.hasPermission(fragment.getAppContext(), Permission.Camera)) {
            fragment.launchCamera();
        } else {
            PermissionHelper permissionHelper = new PermissionHelper(fragment.getActivity());
            // The callback keeps this listener so it can reach the fragment, and it does not look
            // at request code 0.
            permissionHelper.requestPermissions(
                    new Permission[]{Permission.Camera},
                    0,
                    new CameraPermissionCallback(this));
        }
    }

}
