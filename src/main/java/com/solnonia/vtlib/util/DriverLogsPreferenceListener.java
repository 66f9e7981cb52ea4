/*
 * Preference listener for AccountFragment that reacts only to the show-driver-logs key: depending
 * on the new boolean value it starts either the drawer main activity or the plain one, then
 * finishes the current activity.
 */
package com.solnonia.vtlib.util;

import android.content.Intent;
import android.content.SharedPreferences;

import com.solnonia.hvat.main_activity.MainActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.ResourceIds;

class DriverLogsPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final AccountFragment fragment;

    DriverLogsPreferenceListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored; fragment.context is set in onAttach, which precedes registration
        // in onResume.
        if (key.equals(fragment.context.getResources().getString(ResourceIds.preference_show_driverlogs_key))) {

            boolean showNewDrawerLayoutEnabled = sharedPreferences.getBoolean(key, false);

            Intent intent = null;
            if (showNewDrawerLayoutEnabled) {
                intent = new Intent(fragment.context, MainActivityDrawer.class);

            } else {
                intent = new Intent(fragment.context, MainActivity.class);
            }

            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the back
            // stack and closes the activities above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            fragment.startActivity(intent);
            // Finishing the host activity after starting the target leaves the target screen in
            // its place.
            fragment.getActivity().finish();
        }
    }
}
