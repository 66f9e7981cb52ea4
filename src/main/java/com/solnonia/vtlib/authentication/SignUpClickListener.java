/*
 * Opens the sign-up screen for a result with request code 1, which
 * AuthenticatorFragment.onActivityResult matches to read the registered email. Starting it from
 * the fragment routes that result back to the fragment.
 */
package com.solnonia.vtlib.authentication;

import android.content.Intent;
import android.view.View;

import com.solnonia.vtlib.freeregistration.SignUpActivity;

class SignUpClickListener implements View.OnClickListener {

    final AuthenticatorFragment fragment;

    SignUpClickListener(AuthenticatorFragment af) {
        fragment = af;
    }

    @Override
    public void onClick(View v) {
		Intent i = new Intent(fragment.getActivity(), SignUpActivity.class);
		fragment.startActivityForResult(i, 1);
    }
}
