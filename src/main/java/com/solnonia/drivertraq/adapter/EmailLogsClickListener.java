/*
 * Click handler for the email button; each click asks the fragment to email the marked logs or
 * explain that none are marked.
 */
package com.solnonia.drivertraq.adapter;

import android.view.View;

class EmailLogsClickListener implements View.OnClickListener {

    final DriverLogsFragment fragment;

    EmailLogsClickListener(DriverLogsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.sendSelectedLogs();
    }

}
