/*
 * Delayed task for VtActivity; run passes false, so updateTimeRemainingClocks always dismisses any
 * locked clock dialog.
 */
package com.solnonia.vtlib.util;

class ClockTickRunnable implements Runnable {
    final VtActivity activity;
    ClockTickRunnable(VtActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.updateTimeRemainingClocks(false);
    }
}
