/*
 * Handles the positive switch or select button, with checks in a fixed order. Switching while
 * driving is refused with an error. A certified log first asks to uncertify the edited day. Only
 * then is the entry validated and saved.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;

class SwitchClickListener implements View.OnClickListener {

    final SwitchTruckDialog dialog;

    SwitchClickListener(SwitchTruckDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isCurrentlyDriving()) {
            ErrorDialogFragment.newInstance(
                    dialog.getAppContext().getString(R.string.st_dialog_currently_driving_msg)
            ).show(dialog.getFragmentManager(), "MessageDialog");

        } else if (dialog.daily.isCertified()) {
            // The dialog stays open and nothing is saved here; the user must uncertify first.
            UncertifyLogDialog.newInstance(dialog.editDate).show(dialog.getActivity().getFragmentManager(), "ConfirmUncertifyDialog");

        } else {
            // Spinner mode has a chosen Asset to check, while auto-complete mode must resolve the
            // typed names.
            if (dialog.useSpinners) {
                dialog.validateAndSwitch();
            } else {
                dialog.validateManualEntry();
            }
        }
    }
}
