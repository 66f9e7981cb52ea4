/*
 * Closes the fragment's date-time dialog without applying the picked values, unlike
 * DatePickerConfirmListener.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final WorkOrderAddOrEditFragment fragment;

    DialogDismissListener(WorkOrderAddOrEditFragment parent) {
        fragment = parent;
    }

    @Override
    public void onClick(View v) {
        fragment.dateTimeDialog.dismiss();
    }
}
