/*
 * Dialog click listener that cancels the dialog for any button index, so a press runs the dialog's
 * cancel path.
 */
package com.solnonia.vtlib.util;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final MultiSpinner spinner;

    CancelClickListener(MultiSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
