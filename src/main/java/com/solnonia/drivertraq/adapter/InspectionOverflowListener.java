/*
 * Opens the overflow popup for one inspection row and sets which items are enabled before showing
 * it. It keeps the record, provider, holder and day's log, which InspectionMenuItemListener reads
 * when an item is chosen.
 */
package com.solnonia.drivertraq.adapter;

import android.content.Context;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.MenuIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.provider.forms.InspectionProvider;

class InspectionOverflowListener implements View.OnClickListener {

    final DailyLogViewHolder owner;
    final InspectionRecord inspection;
    final InspectionProvider dao;
    final IDriverDaily daily;

    InspectionOverflowListener(
            DailyLogViewHolder owner,
            InspectionRecord fr,
            InspectionProvider dao,
            IDriverDaily log
    ) {
        this.owner = owner;
        this.inspection = fr;
        this.dao = dao;
        this.daily = log;
    }

    @Override public void onClick(View v) {
        // The popup is built with the application context taken from the adapter's activity.
        Context context = owner.context.activity.getApplicationContext();
        PopupMenu popupMenu = new PopupMenu(context, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        // The menu is inflated before the findItem lookups below, which rely on ids from this
        // menu.
        inflater.inflate(MenuIds.inspection_overflow_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new InspectionMenuItemListener(this));

        // Remove is enabled only when neither the day's log nor the inspection is certified. For
        // example, an uncertified log with a certified inspection has remove disabled.
        popupMenu.getMenu().findItem(ViewIds.remove).setEnabled(
                !daily.isCertified() && inspection.getStatus()
                        != Inspection.InspectionStatus.CERTIFIED);

        // Email is enabled only for certified inspections, so the menu's PDF path runs only on
        // those.
        popupMenu.getMenu().findItem(ViewIds.email).setEnabled(
                (inspection.getStatus() == Inspection.InspectionStatus.CERTIFIED));
        popupMenu.show();
    }
}
