/*
 * Passes a form picker's choice into the owner's vehicle or trailer spinner, chosen by the
 * picker's spinner view id. On dismissal it refreshes the start button and may show the owner's
 * pending form dialogs.
 */
package com.solnonia.drivertraq.form;

import android.content.DialogInterface;
import android.view.View;

import com.solnonia.drivertraq.dialogs.FormSelectionListener;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.form.model.Form;

class FormPickerListener implements FormSelectionListener {

    final InspectionFormFragment owner;

    FormPickerListener(InspectionFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFormSelected(Form form, int position, View spinnerView) {
        // Picker positions sit one below spinner positions, so picker position 0 selects spinner
        // item 1. A view id matching neither spinner changes nothing.
        if (spinnerView.getId() == ViewIds.vehicleSpinner) {
            owner.vehicleSpinner.setSelection(position + 1);
        } else if (spinnerView.getId() == ViewIds.trailerSpinner) {
            owner.trailerSpinner.setSelection(position + 1);
        }
    }

    @Override
    public void onDismissed(DialogInterface dialog, View spinnerView) {
        // Runs on every dismissal, before the vehicle check, so the start button reflects the
        // latest selection.
        owner.updateStartButton();

        if (spinnerView.getId() == ViewIds.vehicleSpinner && owner.trailerChanged) {
            owner.vehicleChanged = false;
            owner.showPendingFormDialogs();
        }
    }
}
