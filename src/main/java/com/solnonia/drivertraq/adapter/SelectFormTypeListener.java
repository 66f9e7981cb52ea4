/*
 * Starts the form-type selection screen for the card's date while the log is uncertified, so an
 * inspection can be added. On a certified log it shows the confirm-uncertify dialog instead.
 */
package com.solnonia.drivertraq.adapter;

import android.content.Intent;
import android.view.View;

import com.solnonia.drivertraq.form.SelectFormTypeActivity;

import org.joda.time.LocalDate;

class SelectFormTypeListener implements View.OnClickListener {

    final DailyLogViewHolder owner;
    final LogCardAdapter context;

    SelectFormTypeListener(DailyLogViewHolder owner, LogCardAdapter context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View view) {

        if (!owner.row.daily.isCertified()) {
            Intent intent = new Intent(owner.context.activity, SelectFormTypeActivity.class);
            LocalDate date = owner.row.getDate();
            // The Joda LocalDate travels as a serializable extra under the "editDate" key.
            intent.putExtra("editDate", date);
            owner.context.activity.startActivity(intent);
        } else {
            owner.showConfirmUncertifyDialog();
        }
    }
}
