package com.solnonia.vtlib.vbus.wifidirect;

import android.content.DialogInterface;
import android.support.v7.a.ae;
import android.widget.Button;

/**
 * Sets the click handlers of the shown dialog's positive and negative buttons, replacing the null
 * ones given when it was built.
 */
class PinDialogShowListener implements DialogInterface.OnShowListener {

    final PinDialogFragment dialog;
    final ae alertDialog;

    PinDialogShowListener(PinDialogFragment dialog, ae alertDialog) {
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button dismiss = alertDialog.a(DialogInterface.BUTTON_NEGATIVE);
        alertDialog.a(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PinOkListener(this));
        dismiss.setOnClickListener(new PinCancelListener(this));
    }
}
