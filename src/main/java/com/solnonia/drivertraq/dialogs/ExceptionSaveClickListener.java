/*
 * Handles the save button. It blocks the save when exceptions are selected without a reason. It
 * asks for confirmation when a WaitingAtSite event exists on the day and Oil Field Operations is
 * not selected. Otherwise it saves and closes at once.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;

class ExceptionSaveClickListener implements View.OnClickListener {
    final AddExceptionDialog dialog;
    /**
     * This fragment is made the target of the confirmation, so the answer returns to its
     * onActivityResult under request code 1.
     */
    final DialogFragment fragment;

    ExceptionSaveClickListener(AddExceptionDialog dialog, DialogFragment fragment) {
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        /*
         * Make sure when Exceptions are selected, remarks is not left blank.
		 */
        String remarks = dialog.remarksEt.getText().toString();
        // A reason made only of spaces counts as empty; with no exceptions selected, an empty
        // reason is allowed.
        if (dialog.selectedExceptions.size() > 0 && TextUtils.isEmpty(remarks.trim())) {
            ErrorDialogFragment.newInstance(
                            dialog.getResources().getString(ResourceIds.except_error_message_reason_empty))
                    .show(dialog.getActivity().getFragmentManager(), "ExceptReasonEmpty");

            // Clears any spaces and marks the field with the error style so the user types a fresh
            // reason.
            dialog.remarksEt.setText("");
            dialog.remarksEt.setBackgroundResource(DrawableIds.edit_text_error_style);
            dialog.remarksEt.requestFocus();
            return;
        }

        // If the day has a WaitingAtSite event and Oil Field Operations
        // is NOT selected, warn the user that the WaitingAtSite event
        // will be converted.
		if (!dialog.selectedExceptions.contains(HosException.OilFieldOperations) && dialog.hasWaitingAtSite()) {
            DialogFragment warningDialog = ButtonDialogFragment.newInstance(
                    "Warning!",
                    dialog.getResources().getString(ResourceIds.except_warning_message_convert_waitingAtSite),
                    null);
            warningDialog.setTargetFragment(fragment, 1);
            warningDialog.show(dialog.getActivity().getFragmentManager(), "ChangeException");
        } else {
            dialog.confirmAndClose();
		}
	}
}
