/*
 * Close button of the check-in screen. While a required customer signature is missing it shows an
 * error dialog instead of closing. Otherwise it opens the close confirmation dialog with the total
 * time worked, targeted back at the check-in fragment.
 */
package com.solnonia.hvat.workorder;

import android.app.DialogFragment;
import android.view.View;

import com.solnonia.vtlib.dialogs.ErrorDialogFragment;

class CloseClickListener implements View.OnClickListener {

    final WorkOrderCheckInFragment fragment;

    CloseClickListener(WorkOrderCheckInFragment parent) {
        fragment = parent;
    }

    @Override
    public void onClick(View view) {
        if (fragment.workOrder.isSignatureRequired() && fragment.workOrder.getSignatureFilename() == null) {
            ErrorDialogFragment.newInstance("A customer signature is required to close this work order.")
                    .show(fragment.getFragmentManager(), null);
        } else {
            DialogFragment fragment2 = CloseWorkOrderDialog.newInstance(WorkOrderCheckInHelper.getTotalTimeWithCurrent(fragment.appContext, fragment.workOrder));
            // The target fragment and request code mean a result the dialog reports reaches
            // onActivityResult under REQUEST_CLOSE_SUCCESS, which completes the order.
            fragment2.setTargetFragment(fragment, WorkOrderCheckInFragment.REQUEST_CLOSE_SUCCESS);
            fragment2.show(fragment.getFragmentManager(), "ConfirmActionClose");
        }
    }
}
