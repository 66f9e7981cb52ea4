/*
 * Click handler that makes a back button behave like the system back key by calling the activity's
 * onBackPressed.
 */
package com.solnonia.vtlib.preferences;

import android.view.View;

class BackButtonListener implements View.OnClickListener {

    final AppPreferencesActivity activity;

    BackButtonListener(AppPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
