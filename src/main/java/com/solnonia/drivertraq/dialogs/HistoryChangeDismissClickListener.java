/*
 * Handles the dismiss button of HistoryChangeDialog.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

class HistoryChangeDismissClickListener implements View.OnClickListener
{
    final HistoryChangeDialog dialog;

    HistoryChangeDismissClickListener(HistoryChangeDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // cancel rather than dismiss, so any cancel listener on the dialog runs before it closes.
        dialog.getDialog().cancel();
    }
}
