/*
 * Flips the record being edited between active and inactive through the dialog's helper methods,
 * choosing by its current status, then closes the alert.
 */
package com.solnonia.drivertraq.dialogs;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.solnonia.hoslib.model.impl.RecordStatus;

class ActiveToggleClickListener implements View.OnClickListener {

    final EditEventDialog dialog;
    final AlertDialog alertDialog;

    ActiveToggleClickListener(EditEventDialog fragEditEventDialog, AlertDialog alertDialog) {
        this.dialog = fragEditEventDialog;
        this.alertDialog = alertDialog;
    }

    public void onClick(View v) {
        // Reads the status freshly on each tap, so the same button reactivates an inactive record
        // and deactivates an active one.
        if (dialog.hosRecord.getRecordStatus() == RecordStatus.Active) {
            dialog.makeInactive();
        } else {
            dialog.makeActive();
        }

        alertDialog.dismiss();
    }

}
