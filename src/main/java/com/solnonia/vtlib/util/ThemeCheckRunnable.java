/*
 * Self-rescheduling check, run one minute apart, that reapplies day/night mode while automatic
 * mode is on; once that preference is off, the chain stops.
 */
package com.solnonia.vtlib.util;

import com.solnonia.vtlib.preferences.AppPreferences;

class ThemeCheckRunnable implements Runnable {
    final VtActivity activity;
    ThemeCheckRunnable(VtActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        if (AppPreferences.isDayNightModeAuto(activity)) {
            activity.refreshOnThemeChange();
            activity.handler.postDelayed(this, VtActivity.themeCheckInterval.getMillis());
        }
    }
}
