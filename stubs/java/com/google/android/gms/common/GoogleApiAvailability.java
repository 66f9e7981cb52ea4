// Stand-in for Google Play services common: the maps stand-in runs in-process, so the services the
// app asks about are always available; error dialogs describe a code in plain words.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Missing, outdated and disabled services are ones the user can put right. */
    public boolean isUserResolvableError(int code) {
        return code == ConnectionResult.SERVICE_MISSING
                || code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || code == ConnectionResult.SERVICE_DISABLED;
    }

    public Dialog getErrorDialog(Activity activity, int code, int requestCode) {
        String message;
        switch (code) {
            case ConnectionResult.SUCCESS: message = "Google Play services are available."; break;
            case ConnectionResult.SERVICE_MISSING: message = "Google Play services are missing on this device."; break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: message = "Google Play services must be updated."; break;
            case ConnectionResult.SERVICE_DISABLED: message = "Google Play services are disabled."; break;
            case ConnectionResult.SERVICE_INVALID: message = "The installed Google Play services are not genuine."; break;
            default: message = "Google Play services error " + code + ".";
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
