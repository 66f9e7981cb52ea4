/*
 * Handles the kill broadcast. It stops the dialog's looping sound, marks the warning as stopped so
 * a recreated dialog stays silent, and finishes the activity.
 */
package com.solnonia.vtlib.vbus.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NotLoggedInDismissReceiver extends BroadcastReceiver {
    final NotLoggedInDialogActivity activity;

    NotLoggedInDismissReceiver(NotLoggedInDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.mediaPlayer.stop();
        activity.warningStopped = true;
        activity.finish();
    }
}
