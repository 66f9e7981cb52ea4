/*
 * Validates the three password fields when OK is pressed; if they pass, it shows the progress
 * dialog and starts ChangePasswordTask.
 */
package com.solnonia.vtlib.password;

import android.view.View;
import android.widget.Toast;

import com.solnonia.vtlib.preferences.AppPreferences;

class SaveClickListener implements View.OnClickListener {

    final ChangePasswordDialog fragment;

    SaveClickListener(ChangePasswordDialog fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        String current = fragment.currentPassword.getText().toString();
        String newPass = fragment.newPassword.getText().toString();
        String confirmNew = fragment.confirmPassword.getText().toString();

        // The current password must match the stored one before anything else is checked.
        if (!current.equals(AppPreferences.getPassword(fragment.context))) {
            Toast.makeText(fragment.context, "Invalid current password", Toast.LENGTH_LONG).show();
        } else if ( !newPass.equals("") &&
                    !confirmNew.equals("") &&
                    newPass.equals(confirmNew)) {
            fragment.showSavingDialog();
            ChangePasswordTask task = new ChangePasswordTask(fragment.context);
            // Arguments go new first, then current, matching the order in which ChangePasswordTask
            // reads them.
            task.setListener(fragment).execute(newPass, current);
        } else {
            Toast.makeText(fragment.context, "New Password Mismatch", Toast.LENGTH_LONG).show();
        }
    }
}
