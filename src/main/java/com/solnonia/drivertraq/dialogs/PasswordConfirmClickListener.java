/*
 * Handles the OK button of a SwitchDriverDialog. When validatePassword passes, it reports the
 * account name, the dialog and the make-primary checkbox state to the listener, if one is set.
 * Otherwise it puts an incorrect-password error on the field. It never closes the dialog itself.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import com.solnonia.vtlib.ResourceIds;

class PasswordConfirmClickListener implements View.OnClickListener {
    final DialogShowListener showListener;

    PasswordConfirmClickListener(DialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        if (this.showListener.fragment.validatePassword()) {
            if (this.showListener.fragment.listener != null) {
                this.showListener.fragment.listener.onSwitchDriverConfirmed(this.showListener.fragment.accountName, this.showListener.fragment, this.showListener.fragment.makePrimaryDriverCheckBox.isChecked());
            }
        } else {
            this.showListener.fragment.passwordField.setError(this.showListener.fragment.getString(ResourceIds.sda_incorrect_password));
        }
    }
}
