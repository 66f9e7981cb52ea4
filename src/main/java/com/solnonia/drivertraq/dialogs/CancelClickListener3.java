package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * Dismisses without calling saveChanges.
 */
class CancelClickListener3 implements View.OnClickListener {
    final AddExceptionDialog dialog;

    CancelClickListener3(AddExceptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.getDialog().dismiss();
    }
}
