/*
 * Start button handler: begins a new trip, then refreshes the elapsed-time and start-time display
 * for it.
 */
package com.solnonia.hvat.mileage;

import android.view.View;

class StartClickListener implements View.OnClickListener {
	final MileageFragment fragment;

	StartClickListener(MileageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.startRecording();
		fragment.updateElapsedTime();
	}
}
