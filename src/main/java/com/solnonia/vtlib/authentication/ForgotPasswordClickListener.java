/*
 * Opens PasswordResetDialog prefilled with the trimmed account name from the login form, so the
 * user need not retype it.
 */
package com.solnonia.vtlib.authentication;

import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {

    final AuthenticatorFragment fragment;

    ForgotPasswordClickListener(AuthenticatorFragment af) {
        fragment = af;
    }

    @Override
    public void onClick(View v) {
        String accountName = fragment.accountNameEdit.getText().toString().trim();
        PasswordResetDialog.newInstance(accountName).show(fragment.getFragmentManager(), null);
    }
}
