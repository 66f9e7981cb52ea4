/*
 * Handles the dialog's neutral (manage) button. It stops any asset load, then reports to a
 * DialogResultListener. A target fragment is preferred, and the host activity is used only when
 * there is no target. Finally it dismisses the dialog.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;
import android.view.View;

class OkClickListener implements View.OnClickListener {
    final SwitchTruckDialog dialog;

    OkClickListener(SwitchTruckDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Cancelling keeps a late load from writing into the dialog after it is gone.
        if (dialog.loadTask != null) dialog.loadTask.cancel(true);

        if (dialog.getTargetFragment() == null) {
            // With no target fragment and an activity that is not a listener, nothing is reported.
            if (dialog.getActivity() instanceof DialogResultListener) {
                ((DialogResultListener) dialog.getActivity()).onDialogResult(dialog);
            }
        } else {
            if (dialog.getTargetFragment() instanceof DialogResultListener) {
                ((DialogResultListener) dialog.getTargetFragment()).onDialogResult(dialog);
            } else {
                // A target that is not a listener still gets onActivityResult, with BUTTON_NEUTRAL
                // as the result code and no data.
                dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), DialogInterface.BUTTON_NEUTRAL, null);
            }
        }

        dialog.getDialog().dismiss();
    }
}
