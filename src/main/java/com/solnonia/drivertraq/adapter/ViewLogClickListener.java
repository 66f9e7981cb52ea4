/*
 * Opens the full log viewer for the card's date when the card's grid is tapped. There is no
 * certification check, so the viewer opens for any log.
 */
package com.solnonia.drivertraq.adapter;

import android.content.Intent;
import android.view.View;

import com.solnonia.drivertraq.viewlog.ViewLogActivity;

import org.joda.time.LocalDate;

class ViewLogClickListener implements View.OnClickListener {

    final DailyLogViewHolder owner;
    final LogCardAdapter context;

    ViewLogClickListener(DailyLogViewHolder owner, LogCardAdapter context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.context.activity, ViewLogActivity.class);
        LocalDate date = owner.row.getDate();
        // The date travels as a serializable extra under the "viewDate" key.
        intent.putExtra("viewDate", date);
        owner.context.activity.startActivity(intent);
    }
}
