/*
 * Relays each inspection that the PDF generation fragment reports as ready back to that fragment's
 * emailInspection, reached through the owning InspectionFormFragment's pdfFragment field.
 */
package com.solnonia.drivertraq.form;

import com.solnonia.vtlib.form.certifiedlog.InspectionListener;
import com.solnonia.vtlib.form.model.Inspection;

class InspectionPdfCallback implements InspectionListener {

    final InspectionFormFragment inspectionFragment;

    InspectionPdfCallback(InspectionFormFragment inspectionFragment) {
        this.inspectionFragment = inspectionFragment;
    }

    @Override
    public void onInspectionReady(Inspection inspection) {
        inspectionFragment.pdfFragment.emailInspection(inspection);
    }
}
