/*
 * Checks and requests runtime permissions for one activity and routes the system's answer back to
 * the caller's listener. requestPermissions drops permissions already granted, parks the rest as a
 * PendingRequest under the request code, and asks the system. The activity must forward its result
 * callback to onRequestPermissionsResult, which looks the request up, reports granted or denied,
 * and frees the code. The pending store is shared by all helpers.
 */
package com.solnonia.vtlib.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private Activity activity;
    private PendingRequestStore requestStore;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        this.requestStore = PendingRequestStore.getInstance();
    }

    public static boolean hasPermission(Context context, Permission permission) {
        return isGranted(context, permission);
    }

    /**
     * A call whose code is still pending is ignored. If every permission is already granted,
     * nothing is stored or requested, so the callback is never invoked in that case.
     */
    public void requestPermissions(Permission[] permissions, int requestCode, PermissionResultListener callback) {
        if (requestStore.get(requestCode) == null) {
            Permission[] requestedPermissions = filterUngranted(permissions);
            if (requestedPermissions.length > 0) {
                PendingRequest pendingRequest = new PendingRequest(requestedPermissions, requestCode, callback);
                requestStore.put(requestCode, pendingRequest);
                ActivityCompat.requestPermissions(activity, pendingRequest.getPermissionNames(), requestCode);
            }
        }
    }

    /**
     * Result names that match no Permission are left out of the reported list. The entry is
     * removed only after the callback runs, which frees the code for a new request.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissionNames, int[] grantResults) {
        PendingRequest pendingRequest = requestStore.get(requestCode);
        if (pendingRequest != null) {

            List<Permission> permissions = new ArrayList<>();
            for (String permissionName : permissionNames) {
                Permission permission = Permission.fromPermissionName(permissionName);
                if (permission != null) {
                    permissions.add(permission);
                }
            }

            // One denial makes the whole request count as denied; for example, results GRANTED and
            // DENIED go to onPermissionsDenied.
            if (allGranted(grantResults)) {
                pendingRequest.getCallback().onPermissionsGranted(requestCode, permissions);
            }
            else {
                pendingRequest.getCallback().onPermissionsDenied(requestCode, permissions);
            }

            requestStore.remove(requestCode);
        }
    }

    /**
     * An empty results array counts as not granted.
     */
    private boolean allGranted(int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        return granted;
    }

    /**
     * Checks against the application context and keeps the input order in the returned array.
     */
    private Permission[] filterUngranted(Permission[] permissions) {
        List<Permission> ungranted = new ArrayList<>();
        for (Permission permission : permissions) {
            if (!isGranted(activity.getApplicationContext(), permission)) {
                ungranted.add(permission);
            }
        }
        return ungranted.toArray(new Permission[ungranted.size()]);
    }

    /**
     * Only the primary name is checked, so Location counts as granted whenever the fine-location
     * permission is.
     */
    private static boolean isGranted(Context context, Permission permission) {
        return ContextCompat.checkSelfPermission(context, permission.getPrimaryName()) == PackageManager.PERMISSION_GRANTED;
    }
}
