/*
 * Receives the storage permission result for the add/edit fragment and draws its media preview
 * once access is granted.
 */
package com.solnonia.drivertraq.driver_documents;

import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionResultListener;

import java.util.List;

class StoragePermissionCallback implements PermissionResultListener {
    final AddEditDocumentFragment documentFragment;

    StoragePermissionCallback(AddEditDocumentFragment documentFragment) {
        this.documentFragment = documentFragment;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<Permission> grantedPermissions) {
        documentFragment.showMedia();
    }

    /**
     * A denial leaves the preview empty, and no message is shown.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<Permission> deniedPermissions) {

    }
}
