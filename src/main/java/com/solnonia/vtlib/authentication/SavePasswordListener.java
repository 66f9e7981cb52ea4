/*
 * Persists the save-password checkbox. Checking it sets only SAVE_PASSWD; the password itself is
 * stored at the next login click. Unchecking clears the flag and deletes any stored password in a
 * single apply.
 */
package com.solnonia.vtlib.authentication;

import android.widget.CompoundButton;

class SavePasswordListener implements CompoundButton.OnCheckedChangeListener {

    final AuthenticatorFragment fragment;

    SavePasswordListener(AuthenticatorFragment af) {
        fragment = af;
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean checked) {
        if( checked ) {
            fragment.prefs.edit().putBoolean("com.solnonia.vtlib.authentication.AuthenticatorFragment.SAVE_PASSWD", true).apply();
        } else {
            fragment.prefs.edit()
                    .putBoolean("com.solnonia.vtlib.authentication.AuthenticatorFragment.SAVE_PASSWD", false)
                    .remove("com.solnonia.vtlib.authentication.AuthenticatorFragment.LAST_PASSWD")
                    .apply();
        }
    }
}
