/*
 * Waits until the AlertDialog is shown, which is when its positive button exists, and then has
 * PasswordResetDialog install its own OK handler on that button.
 */
package com.solnonia.vtlib.authentication;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ResetDialogShowListener implements DialogInterface.OnShowListener {

    final PasswordResetDialog owner;
    final AlertDialog alertDialog;

    ResetDialogShowListener(PasswordResetDialog owner, AlertDialog alertDialog) {
        this.owner = owner;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        owner.attachOkListener(alertDialog);
    }
}
