package com.solnonia.vtlib.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.OdometerUnits;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.services.VtTaskService;

/**
 * The installed app's version, the per-activity theme, and the unit factor the vehicle-adapter
 * speed threshold is scaled by.
 */
public class VersionUtils {

    private static final String TAG = VersionUtils.class.getSimpleName();

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found: " + context.getPackageName(), e);
            return null;
        }
    }

    /**
     * The manifest's versionName, or null when it cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : null;
    }

    /**
     * The version compared with the server's minimum app version. Never null: an unknown version
     * gives "", which every minimum above 0 outranks.
     */
    public static String getAppVersion(Context context) {
        String versionName = getVersionName(context);
        return versionName != null ? versionName : "";
    }

    /**
     * The version stamped on facts: versionName and versionCode, e.g. "3.2.1 (321)".
     */
    public static String getSoftwareVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName + " (" + info.versionCode + ")" : "";
    }

    /**
     * Records the installed versionCode. After an install or upgrade the server's record of each
     * account's GCM token may no longer be valid, so every account's registration mark is cleared
     * and, when an account is active and Play services are available, the registration task is
     * scheduled to send the token again.
     */
    public static void checkVersion(Activity activity, IVtAccount account) {
        PackageInfo info = getPackageInfo(activity);
        if (info == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String key = activity.getString(ResourceIds.preference_gcm_app_version_key);
        int storedVersion = prefs.getInt(key, Integer.MIN_VALUE);

        if (storedVersion != info.versionCode) {
            Log.i(TAG, "App version changed from " + storedVersion + " to " + info.versionCode);
            prefs.edit().putInt(key, info.versionCode).apply();

            AccountManager accountManager = AccountManager.get(activity);
            for (Account each : AccountUtils.getAccounts(activity)) {
                accountManager.setUserData(each, "GCM_REGISTRATION_ID", null);
            }

            if (account != null && VtUtils.isGooglePlayServicesAvailable(activity)) {
                VtTaskService.scheduleGcmRegistration(activity.getApplicationContext(), 30);
            }
        }
    }

    /**
     * Applies the colour scheme and font style of the preferences, as VtActivity does before its
     * views are inflated.
     */
    public static void applyTheme(Activity activity) {
        activity.setTheme(AppPreferences.getColorScheme(activity));
        activity.getTheme().applyStyle(AppPreferences.getFontStyle(activity), true);
    }

    /**
     * Factor from the user's distance unit to kilometres: 1 for KILOMETERS, 1.609344 for any other
     * unit (as VtUtils.toKilometers).
     */
    public static double getKmFactor(OdometerUnits units) {
        return VtUtils.toKilometers(1, units);
    }
}
