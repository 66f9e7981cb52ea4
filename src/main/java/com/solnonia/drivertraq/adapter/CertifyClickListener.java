/*
 * Handles a tap on a log card's certify button. An unidentified-driver account only gets an error
 * dialog. A log that is uncertified, or that has driver edits since it was certified, goes to the
 * shared certify helper for the card's date. A certified log with no later edits instead asks the
 * driver to confirm uncertifying it.
 */
package com.solnonia.drivertraq.adapter;

import android.app.DialogFragment;
import android.view.View;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.util.DriverDailyUtils;

class CertifyClickListener implements View.OnClickListener {

    final DailyLogViewHolder owner;
    final LogCardAdapter context;

    CertifyClickListener(DailyLogViewHolder owner, LogCardAdapter context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View v) {

        if (owner.context.account.isUnidentifiedDriver()) {
            DialogFragment dialog = ErrorDialogFragment.newInstance(
                    "Log certification can only be performed by authenticated drivers.");
            dialog.show(owner.context.activity.getFragmentManager(), "UnidentifiedDriverError");
        } else {
            IDriverDaily daily = owner.row.daily;
            // The same test bindCertifyButton uses to choose the button's label and icon, so the
            // action taken here matches what the button shows.
            boolean showCertifyHelper = !daily.isCertified()
                    || DriverDailyUtils.hasDriverEdits(owner.context.account.getHosAlg(), daily);
            if (showCertifyHelper) {
                // The edit date is set first so that certify() works on this card's day rather
                // than on whatever date the shared helper held before.
                owner.context.certifyHelper.setEditDate(owner.row.getDate());
                owner.context.certifyHelper.certify();
            } else {
                owner.showConfirmUncertifyDialog();
            }
        }
    }
}
