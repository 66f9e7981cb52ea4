/*
 * Attaches the SwitchDriverDialog button handlers once its AlertDialog is shown, because getButton
 * returns the buttons only then. OK goes to password checking and Cancel goes to dismissal,
 * replacing the default handlers that would close the dialog on any click.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

class DialogShowListener implements DialogInterface.OnShowListener {
    final SwitchDriverDialog fragment;
    final AlertDialog dialog;

    DialogShowListener(SwitchDriverDialog fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button negativeButton = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PasswordConfirmClickListener(this));
        negativeButton.setOnClickListener(new DismissClickListener(this));
    }

}
