/*
 * Preference click handler that launches the VBUS service debug activity through the fragment's
 * openActivity. That helper does nothing while the fragment has no activity.
 */
package com.solnonia.vtlib.preferences;

import android.preference.Preference;

import com.solnonia.vtlib.vbus.service.VbusServiceDebugActivity;

class DebugActivityClickListener implements Preference.OnPreferenceClickListener {

    final VbusPreferenceFragment fragment;

    DebugActivityClickListener(VbusPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.openActivity(VbusServiceDebugActivity.class);
        return true;
    }
}
