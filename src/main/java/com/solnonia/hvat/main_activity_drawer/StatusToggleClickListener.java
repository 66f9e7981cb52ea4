/*
 * On click, refreshes the drawer for a theme change when its account list is showing, and
 * otherwise dismisses the locked time-remaining clocks.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.view.View;

class StatusToggleClickListener implements View.OnClickListener {

    final MainActivityDrawer drawer;

    StatusToggleClickListener(MainActivityDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(View view) {
        if (drawer.isAccountListShown()) {
            drawer.refreshOnThemeChange();
        } else {
            drawer.dismissLockedTimeRemainingClocks();
        }

    }
}
