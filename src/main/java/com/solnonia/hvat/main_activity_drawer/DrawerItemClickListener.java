/*
 * Handles taps on drawer rows. It looks up the tapped DrawerItem by position, asks the drawer to
 * select it by both its own id and its list position, then closes the left menu.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivityDrawer drawer;

    DrawerItemClickListener(MainActivityDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        DrawerItem item = (DrawerItem) drawer.drawerAdapter.getItem(position);
        int id = item.getItemId();
        drawer.selectItem(id, position);
        drawer.drawerLayout.closeDrawer(drawer.leftMenuView);
    }
}
