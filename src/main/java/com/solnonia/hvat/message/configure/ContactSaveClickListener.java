/*
 * Handles OK in the contact dialog. It validates the typed phone and email through the fragment,
 * then either shows every error, one per line, and keeps the dialog open, or saves, notifies the
 * target fragment and closes.
 */
package com.solnonia.hvat.message.configure;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import java.util.Collection;

class ContactSaveClickListener implements View.OnClickListener {
    final ContactDialogShowListener parent;

    ContactSaveClickListener(ContactDialogShowListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        String email = parent.emailField.getText().toString();
        String phone = parent.phoneField.getText().toString();

        Collection<String> validationErrors = parent.fragment.validate(email, phone);

        if (!validationErrors.isEmpty()) {
            parent.fragment.errorMessage.setText(TextUtils.join("\n", validationErrors));
            parent.fragment.errorMessage.setVisibility(View.VISIBLE);
        } else {
            parent.fragment.save(email, phone);
            // Sends RESULT_OK with the target request code and no data, so a target fragment must
            // be set on the dialog before it is shown.
            parent.fragment.getTargetFragment().onActivityResult(parent.fragment.getTargetRequestCode(), Activity.RESULT_OK, null);

            //Only close dialog when we're done, in case there was an error.
            parent.alertDialog.dismiss();
        }
    }
}
