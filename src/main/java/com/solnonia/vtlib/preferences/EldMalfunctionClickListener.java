/*
 * Preference click handler that has the debugging fragment launch the ELD malfunction review
 * activity and reports the click as handled.
 */
package com.solnonia.vtlib.preferences;

import android.preference.Preference;

import com.solnonia.vtlib.service_eldmalfunction.EldMalfunctionReviewActivity;

class EldMalfunctionClickListener implements Preference.OnPreferenceClickListener {
    final DebuggingPreferenceFragment fragment;

    EldMalfunctionClickListener(DebuggingPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.launchActivity(EldMalfunctionReviewActivity.class);
        return true;
    }
}
