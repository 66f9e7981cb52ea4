/*
 * Opens the driver log form dialog for the card's date while the log is uncertified. On a
 * certified log it shows the confirm-uncertify dialog instead, so the form cannot be edited while
 * the log stays certified.
 */
package com.solnonia.drivertraq.adapter;

import android.app.DialogFragment;
import android.view.View;

import com.solnonia.drivertraq.dialogs.DriverLogFormDialog;

import org.joda.time.LocalDate;

class LogFormDialogListener implements View.OnClickListener {

    final DailyLogViewHolder owner;
    final LogCardAdapter context;

    LogFormDialogListener(DailyLogViewHolder owner, LogCardAdapter context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View view) {

        if (!owner.row.daily.isCertified()) {
            LocalDate activeDate = owner.row.getDate();
            DialogFragment dialog = DriverLogFormDialog.newInstance(activeDate);
            // The dialog is shown on the activity's fragment manager under the "LogFormDialog"
            // tag.
            dialog.show(owner.context.activity.getFragmentManager(), "LogFormDialog");
        } else {
            owner.showConfirmUncertifyDialog();
        }
    }
}
