/*
 * Handles taps on the check-in button. If the helper finds an active work order for the fragment's
 * activity, it asks through a dialog whether to switch to this work order; otherwise it applies
 * the fragment's user preferences at once.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

import com.solnonia.vtlib.dialogs.ButtonDialogFragment;

class CheckInButtonClickListener implements View.OnClickListener {

    final WorkOrderCheckInFragment fragment;

    CheckInButtonClickListener(WorkOrderCheckInFragment fragment1)
    {
        super();
        fragment = fragment1;
    }

    public void onClick(View view)
    {
        if(WorkOrderCheckInHelper.getActiveWorkOrder(fragment.getActivity()) != null)
        {
            ButtonDialogFragment alreadyWithWorkOrder = ButtonDialogFragment.newInstance("Already Checked In", "You are already checked into a work order. Do you want to check into this work order instead?", null);
            // Request code 4 ties this dialog to the fragment, so the reply can be told apart from
            // the fragment's other requests.
            alreadyWithWorkOrder.setTargetFragment(fragment, 4);
            alreadyWithWorkOrder.show(fragment.getFragmentManager(), null);
        } else
        {
            fragment.applyPreferences(fragment.getUserPreferences());
        }
    }
}
