/*
 * Preference click handler that builds a new device scan dialog and shows it on the fragment's
 * fragment manager under a fixed tag.
 */
package com.solnonia.vtlib.preferences;

import android.preference.Preference;

class GeometrisScanClickListener implements Preference.OnPreferenceClickListener {

    final VbusPreferenceFragment fragment;

    GeometrisScanClickListener(VbusPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        DeviceScanDialogFragment frag = DeviceScanDialogFragment.newInstance();
        frag.show(fragment.getFragmentManager(), "GeometrisScanDialog");
        // Returning true tells the preference framework that the click was handled.
        return true;
    }
}
