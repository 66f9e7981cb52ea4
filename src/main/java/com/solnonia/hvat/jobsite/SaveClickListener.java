/*
 * Handles the save button: on the first click whose address passes validation, it sets the
 * fragment's actionTaken flag, saves the site and finishes the activity.
 */
package com.solnonia.hvat.jobsite;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
	
	final AddOrEditJobSiteFragment fragment;
	
	SaveClickListener(AddOrEditJobSiteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Because of short-circuiting, validation runs only if nothing was done yet; a failed
		// check leaves the flag false so the user can fix the address and try again.
		if (!fragment.actionTaken && fragment.validateAddress()) {
			fragment.actionTaken = true;
			fragment.saveJobSite();
			fragment.getActivity().finish();
		}
	}

}
