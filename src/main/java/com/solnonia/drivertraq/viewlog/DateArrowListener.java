/*
 * Moves the log view one day back or forward when one of the two arrow buttons is tapped. It never
 * moves past today's log day as the HOS algorithm computes it. It then scrolls the page to the top
 * and redraws the grid for the new viewDate.
 */
package com.solnonia.drivertraq.viewlog;

import android.view.View;

import com.solnonia.drivertraq.codec.DebouncedClickListener;
import com.solnonia.vtlib.ViewIds;

import org.joda.time.DateTime;

class DateArrowListener extends DebouncedClickListener {
    final ViewLogFragment fragment;

    DateArrowListener(ViewLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onDebouncedClick(View v) {
        // A view with neither id leaves viewDate unchanged but still scrolls and redraws.
        if (v.getId() == ViewIds.viewLogLeftArrowIB) {
            fragment.viewDate = fragment.viewDate.minusDays(1);
        } else if (v.getId() == ViewIds.viewLogRightArrowIB) {
            fragment.viewDate = fragment.viewDate.plusDays(1);
            //If the resulting date is in the future
            if (fragment.viewDate.isAfter(fragment.getHosAlgorithm().toLocalDate(DateTime.now())))
                //Set it to current day
                fragment.viewDate = fragment.getHosAlgorithm().toLocalDate(DateTime.now());

        }

        fragment.scrollWrapper.smoothScrollTo(0, 0);
        fragment.updateGrid();
    }

}
