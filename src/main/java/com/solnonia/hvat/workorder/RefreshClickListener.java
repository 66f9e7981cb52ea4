/*
 * Opens the add-or-edit fragment's date-time picker when its view is clicked, and does nothing
 * else.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final WorkOrderAddOrEditFragment fragment;

    RefreshClickListener(WorkOrderAddOrEditFragment addOrEditFragment) {
        fragment = addOrEditFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showDateTimePicker();
    }
}
