/*
 * Receives a finished inspection from the PDF generation fragment and hands it to the owner
 * adapter's fragment for emailing.
 */
package com.solnonia.drivertraq.adapter;

import com.solnonia.vtlib.form.certifiedlog.InspectionListener;
import com.solnonia.vtlib.form.model.Inspection;

class InspectionCallback implements InspectionListener {
    final LogCardAdapter owner;

    InspectionCallback(LogCardAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onInspectionReady(Inspection inspection) {
        owner.pdfFragment.emailInspection(inspection);
    }
}
