package com.solnonia.hvat.main_activity_drawer;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

class DrawerToggleListener extends ActionBarDrawerToggle {

    final MainActivityDrawer drawer;

    DrawerToggleListener(MainActivityDrawer drawer, Activity activity, DrawerLayout drawerLayout,
                         int drawerImageRes, int openDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes);
        this.drawer = drawer;
    }

    /**
     * Called when a drawer has settled in a completely closed state.
     */
    @Override
    public void onDrawerClosed(View view) {
        drawer.getSupportActionBar().setTitle(drawer.title);

        // Only closing the left menu while the account list is shown triggers the refresh; closing
        // any other drawer skips it.
        if (view == drawer.leftMenuView && drawer.isAccountListShown()) {
            drawer.refreshOnThemeChange();
        }

        // Rebuilds the options menu so it matches the drawer's new open or closed state.
        drawer.invalidateOptionsMenu();
    }

    /**
     * Called when a drawer has settled in a completely open state.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        drawer.getSupportActionBar().setTitle(drawer.title);
        drawer.invalidateOptionsMenu();
    }

    /**
     * Only animates left menu view
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Skipping super for other drawers keeps the toggle icon still while they slide.
        if (drawerView == drawer.leftMenuView) {
            super.onDrawerSlide(drawerView, slideOffset);
        }
    }
}
