/*
 * Opens the inherited time-remaining dialog in its non-lock form, and finishes the host activity
 * when the dialog closes.
 */
package com.solnonia.hos_integration.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

public class TimeRemainingDialog extends com.solnonia.drivertraq.dialogs.TimeRemainingDialog {

    /**
     * "is_lock" is set to false, so the parent dialog is built in its non-lock mode.
     */
    public static TimeRemainingDialog newInstance() {
        Bundle args = new Bundle();
        args.putBoolean("is_lock", false);
        TimeRemainingDialog fragment = new TimeRemainingDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Parent dismiss handling runs first, then the host activity is closed if it is still
        // attached.
        super.onDismiss(dialog);

        Activity activity = getActivity();
        if (activity != null)
            activity.finish();
    }
}
