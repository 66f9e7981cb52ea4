/*
 * Reuses the inherited gain-time dialog, but dismissing it finishes the host activity. The caller
 * therefore returns as soon as the dialog closes.
 */
package com.solnonia.hos_integration.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

public class GainTimeDialog extends com.solnonia.drivertraq.dialogs.GainTimeDialog {

    public static GainTimeDialog newInstance() {
        return new GainTimeDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Activity activity = getActivity();
        if (activity != null)
            activity.finish();
    }
}
