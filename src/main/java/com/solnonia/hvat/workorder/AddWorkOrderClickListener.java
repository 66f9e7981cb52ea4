/*
 * Forwards a tap on the add button to the list fragment, which starts the activity for a new work
 * order.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

class AddWorkOrderClickListener implements View.OnClickListener {

    private final WorkOrderListFragment fragment;

    AddWorkOrderClickListener(WorkOrderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openNewWorkOrder();
    }
}
