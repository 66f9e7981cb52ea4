/*
 * Makes a tap anywhere on a row act as a tap on that row's checkbox.
 */
package com.solnonia.drivertraq.driver_documents;

import android.view.View;
import android.widget.CheckBox;

class RowClickListener implements View.OnClickListener {
    final DriverDocumentAdapter adapter;
    final CheckBox checkBox;

    RowClickListener(DriverDocumentAdapter adapter, CheckBox checkBox) {
        this.adapter = adapter;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        // performClick toggles the checkbox and runs its click listener, so the selection updates
        // as if the box itself was tapped.
        checkBox.performClick();
    }
}
