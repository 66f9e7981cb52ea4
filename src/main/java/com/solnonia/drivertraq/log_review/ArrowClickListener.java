/*
 * Steps the fragment's displayed log day back or forward by one day when an arrow button is
 * clicked, then calls refresh to rebuild the view for the new date.
 */
package com.solnonia.drivertraq.log_review;

import android.view.View;

import com.solnonia.drivertraq.codec.DebouncedClickListener;
import com.solnonia.vtlib.ViewIds;

import org.joda.time.DateTime;

class ArrowClickListener extends DebouncedClickListener {

    final RoadsideInspectionFragment fragment;

    ArrowClickListener(RoadsideInspectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onDebouncedClick(View view) {
        if (view.getId() == ViewIds.viewLogLeftArrowIB) {
            fragment.date = fragment.date.minusDays(1);
        } else if (view.getId() == ViewIds.viewLogRightArrowIB) {
            fragment.date = fragment.date.plusDays(1);
            // Forward steps are clamped to today, as the HOS algorithm's local date, so the view
            // never moves to a future day.
            if (fragment.date.isAfter(fragment.getHosAlgorithm().toLocalDate(DateTime.now()))) {
                fragment.date = fragment.getHosAlgorithm().toLocalDate(DateTime.now());
            }
        }

        fragment.refresh();
    }
}
