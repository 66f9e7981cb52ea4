/*
 * Drives a one-time not-logged-in warning. start opens the warning dialog activity and posts a
 * timeout on the processor's timer handler; after one minute the timeout broadcasts the kill
 * intent, which ends the dialog and its sound. The warningShown flag stops repeated start calls
 * from reopening the dialog. Once the timeout has fired the flag stays set, so start does nothing
 * again until stop runs.
 */
package com.solnonia.vtlib.vbus.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solnonia.vtlib.vbus.util.NotLoggedInDialogActivity;

import org.joda.time.Duration;

class AudibleWarningController {
    final VbusDataProcessor service;
    private boolean warningShown;
    private Runnable timeoutRunnable;

    AudibleWarningController(VbusDataProcessor service) {
        this.service = service;
        timeoutRunnable = new AudibleWarningTimeoutTask(this);
    }

    public void start() {
        if (!this.warningShown) {
            showDialog();
            // One standard minute is 60000 ms. If stop runs before then, removeCallbacks drops
            // this post.
            service.timerHandler.postDelayed(this.timeoutRunnable, Duration.standardMinutes(1).getMillis());
            warningShown = true;
        }
    }

    private void showDialog() {
        Intent notLoggedInDialogActivity = new Intent(service.context, NotLoggedInDialogActivity.class);
        notLoggedInDialogActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.context.startActivity(notLoggedInDialogActivity);
    }

    final void stop() {
        service.timerHandler.removeCallbacks(this.timeoutRunnable);
        // The kill is broadcast even when the timeout already sent one; a dialog that is already
        // closed has no receiver left to act on it.
        killAudibleWarning();
        warningShown = false;
    }

    final void killAudibleWarning() {
        Intent intent = new Intent("KILL_AUDIBLE_WARNING");
        LocalBroadcastManager.getInstance(service.context).sendBroadcast(intent);
    }
}
