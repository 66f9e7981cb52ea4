/*
 * Handles the cancel button: on the first click it returns RESULT_CANCELED and finishes the
 * activity, and the fragment's actionTaken flag makes later clicks do nothing.
 */
package com.solnonia.hvat.jobsite;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

	final AddOrEditJobSiteFragment fragment;

	CancelClickListener(AddOrEditJobSiteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The shared flag also blocks a cancel that comes after a successful save.
		if (!fragment.actionTaken) {
			fragment.actionTaken = true;
			fragment.getActivity().setResult(Activity.RESULT_CANCELED);
			fragment.getActivity().finish();
		}
	}
}
