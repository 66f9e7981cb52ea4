/*
 * Preference click handler that opens the Wi-Fi Direct configuration activity through the
 * fragment's openActivity. The fragment shows this preference only while the DigiWVA adapter is
 * selected.
 */
package com.solnonia.vtlib.preferences;

import android.preference.Preference;

import com.solnonia.vtlib.vbus.wifidirect.WifiDirectConfigurationActivity;

class WifiDirectClickListener implements Preference.OnPreferenceClickListener {

    final VbusPreferenceFragment fragment;

    WifiDirectClickListener(VbusPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.openActivity(WifiDirectConfigurationActivity.class);
        return true;
    }
}
