/*
 * Shows a short toast with the given message using the activity's base context. Being a Runnable,
 * it can be posted for later execution.
 */
package com.solnonia.vtlib.authentication;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {

    final StartMainActivity activity;
    final String message;

    ShowToastRunnable(StartMainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity.getBaseContext(), message, Toast.LENGTH_SHORT).show();
    }
}
