/*
 * Handles the dialog's cancel button by showing a short toast and cancelling the alert.
 */
package com.solnonia.drivertraq.dialogs;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

class CancelClickListener implements View.OnClickListener {
    final EditEventDialog dialog;
    final AlertDialog alertDialog;

    CancelClickListener(EditEventDialog frag, AlertDialog alertDialog) {
        this.dialog = frag;
        this.alertDialog = alertDialog;
    }

    final public void onClick(View v) {
        Toast.makeText(dialog.getActivity(), "User Canceled", Toast.LENGTH_SHORT).show();
        // cancel() rather than dismiss() makes the dialog fragment's onCancel run, which passes
        // the dismissal on to the event listener.
        alertDialog.cancel();
    }

}
