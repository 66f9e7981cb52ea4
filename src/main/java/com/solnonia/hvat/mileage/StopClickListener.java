/*
 * Stop button handler that only asks for confirmation. The dialog's result goes to
 * MileageFragment.onActivityResult with request code 1, and that method performs the stop.
 */
package com.solnonia.hvat.mileage;

import android.app.DialogFragment;
import android.view.View;

import com.solnonia.vtlib.dialogs.ButtonDialogFragment;

class StopClickListener implements View.OnClickListener {
	final MileageFragment fragment;

	StopClickListener(MileageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		DialogFragment dialog = ButtonDialogFragment.newInstance(
				"Stop Milege Tracking",
				"Do you really want to stop the mileage tracking?", null);

		// The target fragment and the request code route the dialog's result back to the fragment.
		dialog.setTargetFragment(fragment, 1);
		dialog.show(fragment.getActivity().getFragmentManager(),
				"ConfirmationCheckOutDialog");
	}
}
