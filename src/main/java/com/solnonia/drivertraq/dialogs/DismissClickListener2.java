package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * Uses cancel rather than dismiss, so the HistoryChangeDialog's cancel handling runs.
 */
class DismissClickListener2 implements View.OnClickListener
{
    final HistoryChangeDialog dialog;

    DismissClickListener2(HistoryChangeDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.getDialog().cancel();
    }
}
