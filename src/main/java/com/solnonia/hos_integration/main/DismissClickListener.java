/*
 * Button listener for the login-failure alert. Cancelling the dialog also dismisses it, so the
 * fragment's dismiss handling runs after this click.
 */
package com.solnonia.hos_integration.main;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final LoginFailedDialog owner;

    DismissClickListener(LoginFailedDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
