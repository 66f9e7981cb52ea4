/*
 * Handles the negative button of SwitchTruckDialog by cancelling the dialog, which also fires its
 * cancel listener.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

class SwitchTruckCancelClickListener implements  View.OnClickListener
{
    final SwitchTruckDialog dialog;

    SwitchTruckCancelClickListener(SwitchTruckDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.getDialog().cancel();
    }
}
