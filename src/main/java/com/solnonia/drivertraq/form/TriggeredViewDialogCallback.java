/*
 * Handles the buttons of a dialog that carries a triggered view id in its "extras" argument
 * bundle. The positive button reopens the form selector for that view, and the other buttons do
 * nothing.
 */
package com.solnonia.drivertraq.form;

import android.app.DialogFragment;
import android.os.Bundle;

import com.solnonia.vtlib.dialogs.ButtonResultListener;

class TriggeredViewDialogCallback implements ButtonResultListener {

    final InspectionFormFragment owner;

    TriggeredViewDialogCallback(InspectionFormFragment owner) {
        this.owner = owner;
    }

    @Override public void onPositiveClicked(DialogFragment dialog) {
        // Without an "extras" bundle nothing happens; if the "triggeredView" key is missing inside
        // it, the selector is shown for 0.
        Bundle args = dialog.getArguments().getBundle("extras");
        if (args != null) {
            owner.showFormSelector(args.getInt("triggeredView"));
        }
    }

    @Override public void onNegativeClicked(DialogFragment dialog) {
        //no default behavior
    }

    @Override public void onNeutralClicked(DialogFragment dialog) {
        //no default behavior
    }
}
