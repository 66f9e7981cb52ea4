/*
 * Opens the recap dialog for the card's date. Unlike the edit listeners, it makes no certification
 * check, so the recap opens for both certified and uncertified logs.
 */
package com.solnonia.drivertraq.adapter;

import android.app.DialogFragment;
import android.view.View;

import com.solnonia.drivertraq.dialogs.RecapDialog;

import org.joda.time.LocalDate;

class RecapDialogListener implements View.OnClickListener {

    final DailyLogViewHolder owner;
    final LogCardAdapter context;

    RecapDialogListener(DailyLogViewHolder owner, LogCardAdapter context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        LocalDate activeDate = owner.row.getDate();
        DialogFragment dialog = RecapDialog.newInstance(activeDate);
        // The dialog is shown on the activity's fragment manager under the "RecapDialog" tag.
        dialog.show(owner.context.activity.getFragmentManager(), "RecapDialog");
    }
}
