/*
 * Listens for shared-preference changes. When the driver-edit-enabled key changes, it copies the
 * value into the fragment, defaulting to true if missing, and redraws the grid, so edit buttons
 * update without reopening the log.
 */
package com.solnonia.drivertraq.viewlog;

import android.content.SharedPreferences;

import com.solnonia.vtlib.ResourceIds;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final ViewLogFragment fragment;

    PreferenceChangeListener(ViewLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        String editEnabledKey = fragment.getResources().getString(ResourceIds.preference_hos_driver_edit_enabled_key);

        if (editEnabledKey.equals(key)) {
            fragment.editEnabled = preferences.getBoolean(key, true);
            fragment.updateGrid();
        }
    }
}
