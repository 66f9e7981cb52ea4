/*
 * Holds one navigation drawer entry: a numeric id, a title, an icon resource and the Fragment
 * class shown when the entry is picked. createFragment builds a new fragment by reflection on
 * every call. isAvailable decides from the user's preferences, driver status and device telephony
 * whether the entry is offered.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.app.Fragment;
import android.util.Log;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.util.DeviceFeatures;
import com.solnonia.vtlib.util.UserLookup;

public class DrawerItem {

    private int itemId;
    private String title;
    private int iconResId;
    private Class<? extends Fragment> fragmentClass;

    public DrawerItem(int itemId, String title, int iconResId, Class<? extends Fragment> fragmentClass) {
        super();
        this.itemId = itemId;
        this.title = title;
        this.iconResId = iconResId;
        this.fragmentClass = fragmentClass;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * Uses the class's no-argument constructor through reflection, so the fragment class needs an
     * accessible empty constructor for this to succeed.
     */
    public Fragment createFragment() {
        try {
            return fragmentClass.newInstance();
        } catch (InstantiationException ex) {
            Log.e(DrawerItem.class.getSimpleName(), "Error creating fragment for drawerItem.", ex);
        } catch (IllegalAccessException ex) {
            Log.e(DrawerItem.class.getSimpleName(), "Error creating fragment for drawerItem.", ex);
        }

        // Reached only when reflection fails, after logging; callers receive null and must handle
        // it.
        return null;
    }

    // Items not listed here are always shown
    boolean isAvailable(IUserPreferences p) {
        boolean isDriverUser = UserLookup.isDriverUser(p);
        // Ids 2, 12 and 13 need a driver user. Id 10 needs both the inspection preference and a
        // driver user. Id 8 needs the panic preference plus telephony, so on a device without
        // telephony id 8 returns false even with panic enabled.
        switch (itemId) {
            case 0:
                return p.showAlertsActivity();
            case 1:
                return p.showAssetsActivity();
            case 2:
            case 12:
            case 13:
                return isDriverUser;
            case 4:
                return p.showJobSiteActivity();
            case 6:
                return p.showMapActivity();
            case 8:
                return p.showPanicActivity() && DeviceFeatures.hasTelephony(VtApplication.getInstance());
            case 10:
                return p.showInspActivity() && isDriverUser;
            case 11:
                return p.showWorkOrderActivity();
        }
        return true;
    }

}
