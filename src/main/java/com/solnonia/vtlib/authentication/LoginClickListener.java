/*
 * Handles the login button. It trims both fields and saves the account name to preferences, saving
 * the password as well only while SAVE_PASSWD is on. It then validates both fields and starts the
 * login. Preferences are written before validation, so even an empty name replaces LAST_LOGIN.
 */
package com.solnonia.vtlib.authentication;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.solnonia.vtlib.ResourceIds;

class LoginClickListener implements View.OnClickListener {

    final AuthenticatorFragment fragment;

    LoginClickListener(AuthenticatorFragment af) {
        fragment = af;
    }

    @Override
    public void onClick(View v) {
        String accountName = fragment.accountNameEdit.getText().toString().trim();
        String passwd = fragment.passwordEdit.getText().toString().trim();
        SharedPreferences.Editor editor = fragment.prefs.edit()
                .putString("com.solnonia.vtlib.authentication.AuthenticatorFragment.LAST_LOGIN", accountName);
        if( fragment.prefs.getBoolean("com.solnonia.vtlib.authentication.AuthenticatorFragment.SAVE_PASSWD", false) ) {
            editor.putString("com.solnonia.vtlib.authentication.AuthenticatorFragment.LAST_PASSWD", passwd);
        } else {
            editor.remove("com.solnonia.vtlib.authentication.AuthenticatorFragment.LAST_PASSWD");
        }
        editor.apply();

        // The name is checked first, so when both fields are empty only the name field shows an
        // error. login runs only when both are filled.
        if( TextUtils.isEmpty(accountName)) {
            fragment.accountNameEdit.setError(fragment.getString(ResourceIds.text_user_id_required));
            fragment.accountNameEdit.requestFocus();
        }
        else if( TextUtils.isEmpty(passwd)) {
            fragment.passwordEdit.setError(fragment.getString(ResourceIds.text_password_required));
            fragment.passwordEdit.requestFocus();
        }
        else {
            fragment.login(accountName, passwd);
        }
    }
}
