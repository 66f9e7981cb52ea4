/*
 * Certifies one listed day when its row button is tapped. It points the dialog's shared certify
 * helper at that daily's date first, then calls certify, so the helper acts on this row's day.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import com.solnonia.hoslib.model.IDriverDaily;

class CertifyClickListener implements View.OnClickListener {

    final UncertifiedLogsAdapter adapter;
    final IDriverDaily daily;

    CertifyClickListener(UncertifiedLogsAdapter reference, IDriverDaily model) {
        adapter = reference;
        daily = model;
    }

    @Override
    public void onClick(View v) {
        adapter.dialog.certifyHelper.setEditDate(daily.getDate());
        adapter.dialog.certifyHelper.certify();
    }
}
