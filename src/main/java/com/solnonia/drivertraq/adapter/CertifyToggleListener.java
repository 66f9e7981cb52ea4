/*
 * Handles taps on a card's select checkbox. A log that still needs certifying (uncertified, or
 * edited since certification) is sent to the certify helper and its box is forced back off. A
 * certified, unedited log has its marked flag flipped, and the row is reported to the adapter's
 * listener.
 */
package com.solnonia.drivertraq.adapter;

import android.view.View;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.util.DriverDailyUtils;

class CertifyToggleListener implements View.OnClickListener {

    final DailyLogViewHolder owner;
    final LogCardAdapter context;

    CertifyToggleListener(DailyLogViewHolder owner, LogCardAdapter context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        IDriverDaily daily = owner.row.daily;
        boolean showCertifyHelper = !daily.isCertified()
                || DriverDailyUtils.hasDriverEdits(owner.context.account.getHosAlg(), daily);

        if (showCertifyHelper) {
            owner.context.certifyHelper.setEditDate(owner.row.getDate());
            owner.context.certifyHelper.certify();
            // A checkbox toggles itself before its click listener runs, so it is cleared here:
            // only certified, unedited logs may stay marked.
            owner.selectCheckBox.setChecked(false);
        } else {
            // The marked state lives on the row so that it survives rebinding; the checkbox only
            // mirrors it.
            owner.row.setMarked(!owner.row.isMarked());
            owner.selectCheckBox.setChecked(owner.row.isMarked());
            owner.context.listener.onLogSelected(owner.row);
        }
    }
}
