/*
 * Show listener that wires the PIN dialog's Accept and Decline buttons to their click handlers.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

class PinDialogShowListener implements DialogInterface.OnShowListener {

    final PinDialogFragment dialog;
    final AlertDialog alertDialog;

    PinDialogShowListener(PinDialogFragment dialog, AlertDialog alertDialog) {
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // getButton returns null until the dialog has been shown, so these lookups must happen
        // here rather than in onCreateDialog.
        Button dismiss = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PinOkListener(this));
        dismiss.setOnClickListener(new PinCancelListener(this));
    }
}
