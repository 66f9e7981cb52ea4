/*
 * Watches the default shared preferences. VtActivity registers it in onResume and unregisters it
 * in onPause, so changes made while the screen is paused are not seen. Toggling the
 * show-driver-logs key stores the new value and swaps to the drawer or plain main screen, then
 * finishes the current activity. Changing the vehicle asset id re-runs the malfunction and
 * diagnostic notifications; other keys are ignored.
 */
package com.solnonia.vtlib.util;

import android.content.Intent;
import android.content.SharedPreferences;

import com.solnonia.hvat.main_activity.MainActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.ResourceIds;

class PreferenceChangeHandler implements SharedPreferences.OnSharedPreferenceChangeListener {
    final VtActivity activity;
    PreferenceChangeHandler(VtActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (activity.getString(ResourceIds.preference_show_driverlogs_key).equals(key)) {
            // User toggled show HOS preference - reload main activity with new preference set
            activity.showDriverLogs = prefs.getBoolean(key, false);
            Intent intent;
            if (activity.showDriverLogs) intent = new Intent(activity, MainActivityDrawer.class);
            else                intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target on the back
            // stack and clears the activities above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else if (activity.getString(ResourceIds.key_prefs_vehicle_asset_id).equals(key)) {
            // Recheck alerts if vehicle set changed
            activity.reportMalfunctions();
            activity.reportDiagnostics();
        }
    }
}
