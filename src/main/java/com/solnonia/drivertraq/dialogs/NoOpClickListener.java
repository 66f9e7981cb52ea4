/*
 * Dialog click listener that does nothing, so the button only gets the dialog's default dismissal.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final UncertifyLogDialog owner;

    NoOpClickListener(UncertifyLogDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
