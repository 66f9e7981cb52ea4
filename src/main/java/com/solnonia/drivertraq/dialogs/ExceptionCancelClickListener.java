/*
 * Click handler that closes the add-exception dialog it was given.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * Dismisses without calling saveChanges.
 */
class ExceptionCancelClickListener implements View.OnClickListener {
    final AddExceptionDialog dialog;

    ExceptionCancelClickListener(AddExceptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Uses dismiss rather than cancel, so any cancel listener on the dialog does not run.
        dialog.getDialog().dismiss();
    }
}
