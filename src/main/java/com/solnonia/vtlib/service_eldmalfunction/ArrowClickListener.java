/*
 * Steps the review fragment's shared date one day back or forward when an arrow button is tapped,
 * then has the fragment reload and redraw for the new date.
 */
package com.solnonia.vtlib.service_eldmalfunction;

import android.view.View;

import com.solnonia.drivertraq.codec.DebouncedClickListener;
import com.solnonia.vtlib.ViewIds;

import org.joda.time.LocalDate;

class ArrowClickListener extends DebouncedClickListener {

	final EldMalfunctionReviewFragment fragment;

	ArrowClickListener(EldMalfunctionReviewFragment fragment) {
		this.fragment = fragment;
	}

	/** {@inheritDoc} */
	@Override
	protected void onDebouncedClick(View v) {
		if (v.getId() == ViewIds.viewLogLeftArrowIB) {
			fragment.date = fragment.date.minusDays(1);
		} else if (v.getId() == ViewIds.viewLogRightArrowIB) {
			fragment.date = fragment.date.plusDays(1);
			// Forward steps stop at today, so the list never shows a future day.
			if (fragment.date.isAfter(LocalDate.now())) {
				fragment.date = LocalDate.now();
			}
		}
		fragment.updateDateDisplay();
	}
}
