/*
 * Static checks that ask the context's PackageManager whether the device declares telephony,
 * camera or Bluetooth support. Each call fetches the manager again and keeps no state.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceFeatures {

    public static boolean hasTelephony(Context context) {
        PackageManager pm = context.getPackageManager();

        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean hasCamera(Context context) {
        PackageManager pm = context.getPackageManager();

        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean hasBluetooth(Context context) {
        PackageManager pm = context.getPackageManager();

        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }
}
