/*
 * Click handler that opens the change-password dialog of the user preference fragment.
 */
package com.solnonia.vtlib.preferences;

import android.view.View;

class UserPreferenceClickListener implements View.OnClickListener {
    final UserPreferenceFragment fragment;

    UserPreferenceClickListener(UserPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showChangePasswordDialog();
    }
}
