/*
 * Acts on an overflow menu choice for the inspection held by the parent click listener, calling
 * back into the owning fragment to view, email or delete that inspection.
 */
package com.solnonia.drivertraq.form;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.solnonia.vtlib.ViewIds;

class InspectionOverflowMenuListener implements PopupMenu.OnMenuItemClickListener {

        final InspectionOverflowClickListener parent;

        InspectionOverflowMenuListener(InspectionOverflowClickListener parent) {
            this.parent = parent;
        }

        @Override public boolean onMenuItemClick(MenuItem menuItem) {
            if (menuItem.getItemId() == ViewIds.view) {
                parent.adapter.owner.openInspection(parent.inspection);
            } else if (menuItem.getItemId() == ViewIds.email) {
                // An inspection that already has a PDF attachment is emailed at once; otherwise
                // its PDF is generated through the same PDF fragment.
                if(parent.adapter.owner.pdfFragment.hasPdfAttachment(parent.inspection)) {
                    parent.adapter.owner.pdfFragment.emailInspection(parent.inspection);
                } else {
                    parent.adapter.owner.pdfFragment.setInspection(parent.inspection).generatePdf();
                }
            } else if (menuItem.getItemId() == ViewIds.remove) {
                parent.adapter.owner.confirmDelete(parent.inspection);
            }
            // Every item, matched or not, is reported as handled.
            return true;
        }
    }
