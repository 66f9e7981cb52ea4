/*
 * Receives a request's outcome together with the permissions the system answered for.
 */
package com.solnonia.vtlib.permissions;

import java.util.List;

public interface PermissionResultListener {
    void onPermissionsGranted(int requestCode, List<Permission> permissions);
    void onPermissionsDenied(int requestCode, List<Permission> permissions);
}
