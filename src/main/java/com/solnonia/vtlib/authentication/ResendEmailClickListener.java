/*
 * Each click executes a fresh ResendEmailTask for the fragment's sign-up address.
 */
package com.solnonia.vtlib.authentication;

import android.view.View;

class ResendEmailClickListener implements View.OnClickListener {

    final AuthenticatorFragment fragment;

    ResendEmailClickListener(AuthenticatorFragment af) {
        fragment = af;
    }

    @Override
    public void onClick(View v) {
        new ResendEmailTask(fragment).execute();
    }
}
