/*
 * Listens for shared preference changes and asks the drawer to refresh its selection only when the
 * changed key is one of the drawer's alert preference keys. All other keys are ignored.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.content.SharedPreferences;

class DrawerPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final MainActivityDrawer drawer;

    DrawerPreferenceListener(MainActivityDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (drawer.alertPreferenceKeys.contains(key)) {
            drawer.refreshSelection();
        }
    }
}
