/*
 * Add-report button of the check-in screen, which opens the media report screen through the
 * fragment's openCloseReport.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

class ReportClickListener implements View.OnClickListener {

    final WorkOrderCheckInFragment fragment;

    ReportClickListener(WorkOrderCheckInFragment parent) {
        fragment = parent;
    }

    @Override
    public void onClick(View view) {
        fragment.openCloseReport();
    }
}
