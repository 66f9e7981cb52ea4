/*
 * Starts photo capture for one inspection item from its camera button. A click within a second of
 * the fragment's last accepted click is dropped. Otherwise the item becomes the fragment's
 * mediaItem, and the camera opens at once if the permission is already held, or later through
 * CameraPermissionCallback once it is granted.
 */
package com.solnonia.vtlib.form.perform;

import android.os.SystemClock;
import android.view.View;

import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;

class CameraClickListener implements View.OnClickListener {
    final PerformInspectionFragment owner;
    private InspectionItem item;

    public CameraClickListener(PerformInspectionFragment owner, InspectionItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        long thisClickTime = SystemClock.elapsedRealtime();

        // Example: last accepted click at 5000 ms and this one at 5600 ms gives 600 < 1000, so it
        // is ignored; at 6100 ms it passes and becomes the new mark. MediaReportClickListener
        // shares the same mark.
        if (thisClickTime - owner.lastClickTime < 1000) {
            return;
        }
        else {
            owner.lastClickTime = SystemClock.elapsedRealtime();
        }

        // Set before the permission branch, so the direct launch and the granted callback both
        // attach the photo to this item.
        owner.mediaItem = item;

        if( PermissionHelper.hasPermission(owner.getAppContext(), Permission.Camera) ) {
            owner.launchCamera();
        }
        else {
            PermissionHelper helper = new PermissionHelper(owner.getActivity());

            Permission[] perms = {Permission.Camera};
            int requestCode = 1;

            helper.requestPermissions(perms, requestCode, new CameraPermissionCallback(this));
        }
    }
}
