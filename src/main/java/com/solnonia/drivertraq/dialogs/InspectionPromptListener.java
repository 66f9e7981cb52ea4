/*
 * Answers the "perform a vehicle inspection?" prompt shown after a successful truck switch. Yes
 * opens the form-type selection screen; No and the neutral button do nothing.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.DialogFragment;
import android.content.Intent;

import com.solnonia.drivertraq.form.SelectFormTypeActivity;
import com.solnonia.vtlib.dialogs.ButtonResultListener;

class InspectionPromptListener implements ButtonResultListener {

    final SwitchTruckDialog dialog;

    InspectionPromptListener(SwitchTruckDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPositiveClicked(DialogFragment dialogFragment) {
        Intent i = new Intent(dialog.getAppContext(), SelectFormTypeActivity.class);
        // The activity is started from the application context rather than an activity, and that
        // requires NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.getAppContext().startActivity(i);
    }

    @Override
    public void onNegativeClicked(DialogFragment dialogFragment) {
    }

    @Override
    public void onNeutralClicked(DialogFragment dialogFragment) {
    }
}
