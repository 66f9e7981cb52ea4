/*
 * Preference click handler that opens the VBUS connectivity review screen through the fragment's
 * openActivity helper, then reports the click as handled.
 */
package com.solnonia.vtlib.preferences;

import android.preference.Preference;

class ConnectivityReviewClickListener implements Preference.OnPreferenceClickListener {

    final VbusPreferenceFragment fragment;

    ConnectivityReviewClickListener(VbusPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.openActivity(VbusConnectivityReviewActivity.class);
        return true;
    }
}
