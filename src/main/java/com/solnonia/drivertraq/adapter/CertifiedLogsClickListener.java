/*
 * Click handler for the select-all-certified button that passes each click to the fragment's
 * showSelectAllDialog, which checks for certified logs first.
 */
package com.solnonia.drivertraq.adapter;

import android.view.View;

class CertifiedLogsClickListener implements View.OnClickListener {

    final DriverLogsFragment fragment;

    CertifiedLogsClickListener(DriverLogsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showSelectAllDialog();
    }
}
