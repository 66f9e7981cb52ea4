/*
 * Holds one outstanding permission request: the permissions still to be granted, its request code
 * and the listener to call back. PermissionHelper keeps it in PendingRequestStore until the
 * matching result arrives.
 */
package com.solnonia.vtlib.permissions;

import java.util.ArrayList;
import java.util.List;

public class PendingRequest {
    private Permission[] permissions;
    private int requestCode;
    private PermissionResultListener callback;

    public PendingRequest(Permission[] permissions, int requestCode, PermissionResultListener callback) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    /**
     * Maps each permission to its primary name only, so a Location request asks the system for the
     * fine-location string alone.
     */
    public String[] getPermissionNames() {
        List<String> names = new ArrayList<>();
        for (Permission permission : permissions) {
            names.add(permission.getPrimaryName());
        }
        return names.toArray(new String[permissions.length]);
    }

    public PermissionResultListener getCallback() {
        return callback;
    }
}
