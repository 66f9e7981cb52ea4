package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen-class checks on the current configuration.
 */
public class DeviceUtils {

    /**
     * A large or extra-large screen counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
