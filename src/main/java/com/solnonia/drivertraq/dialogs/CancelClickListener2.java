package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * Uses cancel rather than dismiss, so the dialog's cancel handling runs.
 */
class CancelClickListener2 implements  View.OnClickListener
{
    final SwitchTruckDialog dialog;

    CancelClickListener2(SwitchTruckDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.getDialog().cancel();
    }
}
