/*
 * Groups Android permission strings into app-level permissions. The first string of each group is
 * the one checked and requested, and any string of a group maps back to its constant.
 */
package com.solnonia.vtlib.permissions;

public enum Permission {
    Camera(new String[] { "android.permission.CAMERA" }),
    Location(new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}),
    Microphone(new String[] { "android.permission.RECORD_AUDIO" }),
    Phone(new String[] { "android.permission.READ_PHONE_STATE" }),
    SMS(new String[] { "android.permission.SEND_SMS" }),
    Storage(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" });

    private String[] permissionNames;

    Permission(String[] permissionNames) {
        this.permissionNames = permissionNames;
    }

    /**
     * Exact, case-sensitive comparison against every name in the group.
     */
    public boolean matches(String permissionName) {
        boolean result = false;
        for (String name : permissionNames) {
            if (name.equals(permissionName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Callers rely on every group having at least one name, since index 0 is read unconditionally.
     */
    public String getPrimaryName() {
        return permissionNames[0];
    }

    /**
     * Scans constants in declaration order and returns the first whose group holds the name, or
     * null for a name in no group. For example, the coarse-location string yields Location even
     * though it is never the one requested.
     */
    public static Permission fromPermissionName(String permissionName) {
        Permission permission = null;
        for (Permission checkPermission : Permission.values()) {
            if (checkPermission.matches(permissionName)) {
                permission = checkPermission;
                break;
            }
        }
        return permission;
    }
}
