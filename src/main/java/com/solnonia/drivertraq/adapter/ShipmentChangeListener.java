/*
 * Opens the shipment details dialog for the card's date while the log is uncertified. On a
 * certified log it shows the confirm-uncertify dialog instead, so shipments cannot be changed
 * while the log stays certified.
 */
package com.solnonia.drivertraq.adapter;

import android.app.DialogFragment;
import android.view.View;

import com.solnonia.drivertraq.dialogs.ShipmentDetailsDialog;

class ShipmentChangeListener implements View.OnClickListener {

    final DailyLogViewHolder owner;
    final LogCardAdapter context;

    ShipmentChangeListener(DailyLogViewHolder owner, LogCardAdapter context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        DialogFragment dialog;

        if (!owner.row.daily.isCertified()) {
            dialog = ShipmentDetailsDialog.newInstance(owner.row.getDate());
            // The dialog is shown on the activity's fragment manager under the
            // "ShipmentChangeDialog" tag.
            dialog.show(owner.context.activity.getFragmentManager(), "ShipmentChangeDialog");
        } else {
            owner.showConfirmUncertifyDialog();
        }
    }
}
