/*
 * Toggles the password field between visible and masked text by switching its input type. The
 * cursor position is captured before the switch and restored after it, so toggling leaves the
 * cursor where the user had it.
 */
package com.solnonia.vtlib.authentication;

import android.text.InputType;
import android.widget.CompoundButton;

class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {

    final AuthenticatorFragment fragment;

    ShowPasswordListener(AuthenticatorFragment af) {
        fragment = af;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int pos = fragment.passwordEdit.getSelectionStart();
        if( isChecked ) {
            fragment.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        else {
            fragment.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        fragment.passwordEdit.setSelection(pos);
    }
}
