/*
 * Carries out the choice made in an inspection row's overflow menu. It uses the record, provider
 * and holder kept by the InspectionOverflowListener that built the menu. The view item opens the
 * inspection screen for the record's id. The email item sends an existing PDF or has one
 * generated. The remove item passes the record to the adapter's listener through the holder.
 */
package com.solnonia.drivertraq.adapter;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.perform.InspectAreasActivity;

class InspectionMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final InspectionOverflowListener listener;

    InspectionMenuItemListener(InspectionOverflowListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == ViewIds.view) {

            // ClickThrottle drops a rapid repeat tap, so the inspection screen is not started
            // twice.
            if (!ClickThrottle.isDoubleClick()) {
                Intent intent = new Intent(
                        listener.owner.context.activity,
                        InspectAreasActivity.class);
                // The receiving screen reads the inspection's id from the "inspectionId" extra.
                intent.putExtra("inspectionId", listener.inspection.getId());
                listener.owner.context.activity.startActivity(intent);
            }
        } else if (item.getItemId() == ViewIds.email) {
            // The full inspection is loaded through the provider by id, because the row holds only
            // an InspectionRecord.
            Inspection inspection = (Inspection) listener.dao.findById(
                    listener.inspection.getId());

            // An inspection that already has a PDF attached is emailed. Otherwise the fragment is
            // given this inspection and generates its PDF.
            if (listener.owner.context.pdfFragment.hasPdfAttachment(inspection)) {
                listener.owner.context.pdfFragment.emailInspection(inspection);
            } else {
                listener.owner.context.pdfFragment.setInspection(inspection).generatePdf();
            }
        } else if (item.getItemId() == ViewIds.remove) {

            if (!ClickThrottle.isDoubleClick()) {
                listener.owner.notifyInspectionChanged(listener.inspection);
            }
        }

        // Returns true for every item, including unmatched ids, so each click counts as handled.
        return true;
    }
}
