/*
 * Opens RoadsideInspectionActivity from the start fragment when the start-inspection button is
 * clicked, passing no extras.
 */
package com.solnonia.drivertraq.log_review;

import android.content.Intent;
import android.view.View;

class StartInspectionClickListener implements View.OnClickListener {

    final RoadsideInspectionStartFragment fragment;

    StartInspectionClickListener(RoadsideInspectionStartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fragment must be attached, because the Intent is built from getActivity.
        Intent i = new Intent(fragment.getActivity(), RoadsideInspectionActivity.class);
        fragment.startActivity(i);
    }
}
