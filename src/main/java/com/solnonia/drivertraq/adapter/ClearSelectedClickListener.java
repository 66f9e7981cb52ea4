/*
 * Click handler for the clear button; each click unmarks every log in the fragment and refreshes
 * its count and buttons.
 */
package com.solnonia.drivertraq.adapter;

import android.view.View;

class ClearSelectedClickListener implements View.OnClickListener {

    final DriverLogsFragment fragment;

    ClearSelectedClickListener(DriverLogsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.clearSelection();
    }
}
