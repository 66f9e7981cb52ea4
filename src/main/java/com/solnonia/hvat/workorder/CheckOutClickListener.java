/*
 * Opens the check-out confirmation for the fragment's current work order, passing the work order's
 * id and the time worked.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

import org.joda.time.Duration;

class CheckOutClickListener implements View.OnClickListener {
    final WorkOrderCheckInFragment fragment;

    CheckOutClickListener(WorkOrderCheckInFragment fragment1)
    { super();
        fragment = fragment1;
    }

    public void onClick(View view)
    {
        Duration timeWorked = WorkOrderCheckInHelper.getTotalTimeWithCurrent(fragment.getActivity(), fragment.workOrder);
        CheckOutConfirmationDialog ccod = CheckOutConfirmationDialog.newInstance(fragment.workOrder.getId(), timeWorked);
        // Request code 5 is the code that confirm() later hands back to the fragment's
        // onActivityResult.
        ccod.setTargetFragment(fragment, 5);
        ccod.show(fragment.getFragmentManager(), "ConfirmationCheckOutDialog");
    }
}
