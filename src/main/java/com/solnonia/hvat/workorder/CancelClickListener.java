/*
 * Cancel button of the add-or-edit screen, which finishes the host activity with a cancelled
 * result.
 */
package com.solnonia.hvat.workorder;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final WorkOrderAddOrEditFragment fragment;

    CancelClickListener(WorkOrderAddOrEditFragment addOrEditFragment) {
        fragment = addOrEditFragment;
    }

    @Override
    public void onClick(View view) {
        // pendingUpdate is set here and never cleared, so a second tap is ignored and the activity
        // is finished at most once.
        if (!fragment.pendingUpdate) {
            fragment.pendingUpdate = true;
            fragment.getActivity().setResult(Activity.RESULT_CANCELED);
            fragment.getActivity().finish();
        }
    }
}
