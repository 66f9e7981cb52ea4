/*
 * Preference click handler that opens the debug log through the debugging fragment and reports the
 * click as handled.
 */
package com.solnonia.vtlib.preferences;

import android.preference.Preference;

class DebugOptionOneClickListener implements Preference.OnPreferenceClickListener {
    final DebuggingPreferenceFragment fragment;

    DebugOptionOneClickListener(DebuggingPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.openDebugLog();
        return true;
    }
}
