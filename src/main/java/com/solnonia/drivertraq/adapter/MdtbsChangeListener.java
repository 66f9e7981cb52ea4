/*
 * Opens the miles-driven dialog for the card's date while the log is uncertified. On a certified
 * log it shows the confirm-uncertify dialog instead, so the distance cannot be edited while the
 * log stays certified.
 */
package com.solnonia.drivertraq.adapter;

import android.app.DialogFragment;
import android.view.View;

import com.solnonia.drivertraq.dialogs.MilesDrivenDialog;

import org.joda.time.LocalDate;

class MdtbsChangeListener implements View.OnClickListener {

    final DailyLogViewHolder owner;
    final LogCardAdapter context;

    MdtbsChangeListener(DailyLogViewHolder owner, LogCardAdapter context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View view) {

        if (!owner.row.daily.isCertified()) {
            LocalDate activeDate = owner.row.getDate();
            DialogFragment dialog = MilesDrivenDialog.newInstance(activeDate);
            // The dialog is shown on the activity's fragment manager under the "MdtbsChangeDialog"
            // tag.
            dialog.show(owner.context.activity.getFragmentManager(), "MdtbsChangeDialog");
        } else {
            owner.showConfirmUncertifyDialog();
        }
    }
}
