/*
 * Handles the buttons of a dialog tied to one inspection. The positive button writes an on-duty
 * event history for the fragment's account, using the latest VbusMonitor data, and then opens that
 * inspection. The negative and neutral buttons do nothing.
 */
package com.solnonia.drivertraq.form;

import android.app.DialogFragment;

import com.solnonia.vtlib.dialogs.ButtonResultListener;
import com.solnonia.vtlib.event.DriverOnDutyEvent;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

class InspectionDialogCallback implements ButtonResultListener {

    final InspectionFormFragment fragment;
    final Inspection inspection;

    InspectionDialogCallback(InspectionFormFragment fragment, Inspection inspection) {
        this.fragment = fragment;
        this.inspection = inspection;
    }

    @Override public void onPositiveClicked(DialogFragment dialogFragment) {
        // The event is built from the data current at the moment of the click, and its history is
        // created before openInspection is called.
        DriverOnDutyEvent event = new DriverOnDutyEvent(fragment.getAccount(), VbusMonitor.getLatestData());
        event.createHistory();
        fragment.openInspection(inspection);
    }

    @Override public void onNegativeClicked(DialogFragment dialogFragment) {
        //no default behavior
    }

    @Override public void onNeutralClicked(DialogFragment dialogFragment) {
        //no default behavior
    }
}
