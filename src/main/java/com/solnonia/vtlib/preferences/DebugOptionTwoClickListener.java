/*
 * Preference click handler that has the debugging fragment email the debug log and reports the
 * click as handled.
 */
package com.solnonia.vtlib.preferences;

import android.preference.Preference;

class DebugOptionTwoClickListener implements Preference.OnPreferenceClickListener {
    final DebuggingPreferenceFragment fragment;

    DebugOptionTwoClickListener(DebuggingPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.emailDebugLog();
        return true;
    }
}
