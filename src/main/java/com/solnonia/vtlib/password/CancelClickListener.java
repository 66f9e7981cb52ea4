/*
 * Handles the dialog's Cancel button by dismissing the stored AlertDialog; ChangePasswordDialog
 * attaches it in onStart.
 */
package com.solnonia.vtlib.password;

import android.app.AlertDialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final ChangePasswordDialog fragment;
    final AlertDialog dialog;

    CancelClickListener(ChangePasswordDialog fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
