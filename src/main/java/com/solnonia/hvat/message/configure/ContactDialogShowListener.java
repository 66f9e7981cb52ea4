/*
 * Attaches the real OK handler only once the dialog is shown, when getButton can return the
 * positive button. The listener holds the fragment, the dialog and both input fields so the save
 * listener can reach them through its parent reference.
 */
package com.solnonia.hvat.message.configure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

/**
 * Create a click listener for this dialog and take ownership of the button at the same time.
 */
class ContactDialogShowListener implements DialogInterface.OnShowListener {
    final ContactEditDialog fragment;
    final AlertDialog alertDialog;
    final EditText emailField;
    final EditText phoneField;

    ContactDialogShowListener(ContactEditDialog fragment, AlertDialog alertDialog, EditText emailField, EditText phoneField) {
        this.fragment = fragment;
        this.alertDialog = alertDialog;
        this.emailField = emailField;
        this.phoneField = phoneField;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // This replaces the button's own click handling, so pressing OK no longer dismisses the
        // dialog by itself.
        b.setOnClickListener(new ContactSaveClickListener(this));
    }
}
