/*
 * Hosts the review fragment as the whole content view and adds it only when none is there, so a
 * recreated activity keeps its restored fragment instead of stacking a second one.
 */
package com.solnonia.vtlib.service_eldmalfunction;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class EldMalfunctionReviewActivity extends VtActivity {
	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
			EldMalfunctionReviewFragment viewLog = EldMalfunctionReviewFragment.newInstance();
			getFragmentManager().beginTransaction().add(android.R.id.content, viewLog).commit();
		}
	}
}
