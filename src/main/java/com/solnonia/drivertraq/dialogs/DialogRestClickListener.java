/*
 * Opens the owning EditEventDialog's time picker on every click, leaving all the work to
 * showTimePicker.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

class DialogRestClickListener implements View.OnClickListener {

    final EditEventDialog dialog;

    DialogRestClickListener( EditEventDialog dialog ) {
        this.dialog = dialog;
    }

    @Override
    public void onClick( View v ) {
        dialog.showTimePicker();
    }
}
