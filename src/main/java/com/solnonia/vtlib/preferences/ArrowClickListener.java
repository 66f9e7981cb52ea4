/*
 * Steps the review fragment's selected date one day back or forward when an arrow button is
 * pressed, never past today, and then reloads the display for that date.
 */
package com.solnonia.vtlib.preferences;

import android.view.View;

import com.solnonia.drivertraq.codec.DebouncedClickListener;
import com.solnonia.vtlib.ViewIds;

import org.joda.time.LocalDate;

class ArrowClickListener extends DebouncedClickListener {
    final VbusConnectivityReviewFragment fragment;

    ArrowClickListener(VbusConnectivityReviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onDebouncedClick(View v) {
        if (v.getId() == ViewIds.viewLogLeftArrowIB) {
            fragment.selectedDate = fragment.selectedDate.minusDays(1);
        } else if (v.getId() == ViewIds.viewLogRightArrowIB) {
            fragment.selectedDate = fragment.selectedDate.plusDays(1);

            // Example: with today selected, the right arrow gives tomorrow, which is pulled back
            // to today.
            if (fragment.selectedDate.isAfter(LocalDate.now())) {
                fragment.selectedDate = LocalDate.now();
            }
        }

        fragment.refreshDisplay();
    }
}
