/*
 * Callback for FormSelectionDialog: one call when a form is chosen, another on each dismissal.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;
import android.view.View;

import com.solnonia.vtlib.form.model.Form;

public interface FormSelectionListener {
    public void onFormSelected(Form form, int pos, View anchorView);
    public void onDismissed(DialogInterface form, View anchorView);
}
