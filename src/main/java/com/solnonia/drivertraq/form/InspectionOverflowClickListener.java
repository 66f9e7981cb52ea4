/*
 * Shows the overflow popup for one inspection row. The enabled state of each item is decided from
 * certification at the moment of the click. Menu choices go to an InspectionOverflowMenuListener,
 * which reads the adapter and inspection back from this listener.
 */
package com.solnonia.drivertraq.form;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import com.solnonia.vtlib.MenuIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.form.model.Inspection;

class InspectionOverflowClickListener implements View.OnClickListener {

    final InspectionListAdapter adapter;
    final Context context;
    final Inspection inspection;

    InspectionOverflowClickListener(InspectionListAdapter adapter, Context context, Inspection inspection) {
        this.adapter = adapter;
        this.context = context;
        this.inspection = inspection;
    }

    @Override public void onClick(View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(MenuIds.inspection_overflow_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new InspectionOverflowMenuListener(this));

        // Removal needs both the inspection and the owner's driver daily to be uncertified; if
        // either one is certified, the item is disabled.
        popupMenu.getMenu().findItem(ViewIds.remove).setEnabled(!inspection.isCertified() && !adapter.owner.driverDaily.isCertified());
        // Email is enabled only for a certified inspection.
        popupMenu.getMenu().findItem(ViewIds.email).setEnabled(inspection.isCertified());

        popupMenu.show();
    }
}
