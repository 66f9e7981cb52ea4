/*
 * Save button of the add-or-edit screen, which runs the fragment's saveWorkOrder once per tap.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    final WorkOrderAddOrEditFragment fragment;

    SubmitClickListener(WorkOrderAddOrEditFragment addOrEditFragment) {
        fragment = addOrEditFragment;
    }

    @Override
    public void onClick(View view) {
        // pendingUpdate blocks re-entry while saving and is cleared afterwards;
        // CancelClickListener checks the same flag.
        if (!fragment.pendingUpdate) {
            fragment.pendingUpdate = true;
            fragment.saveWorkOrder();
            fragment.pendingUpdate = false;
        }
    }
}
