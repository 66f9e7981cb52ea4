/*
 * Receives the answer to the warning that checking Oil Field Operations changes the day's cycle to
 * US70hr8days. Declining unchecks the exception again, and accepting sets the cycle on the daily
 * held in memory.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.DialogFragment;

import com.solnonia.hoslib.model.impl.Cycle;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.vtlib.dialogs.ButtonResultListener;

import org.joda.time.DateTime;

class ExceptionChangeListener implements ButtonResultListener {
    final AddExceptionDialog dialog;

    ExceptionChangeListener(AddExceptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onNegativeClicked(DialogFragment dialogFragment) {
        // Declining removes OilFieldOperations from the working set and unchecks its row if the
        // row is on screen.
        dialog.setOilFieldChecked(false);
    }

    @Override
    public void onNeutralClicked(DialogFragment dialogFragment) {

    }

    @Override
    public void onPositiveClicked(DialogFragment dialogFragment) {
        dialog.driverDaily.setCycle(Cycle.US70hr8days);
		// Preferences change only when the edited day is today; the daily itself is written when
		// the dialog saves.
		if (dialog.getHosAlgorithm().toLocalDate(DateTime.now()).equals(dialog.selectedDate)) {
            dialog.getUserPrefs().setCycleUsa(Cycle.US70hr8days);
            dialog.getUserPrefs().setRegion(Region.USA);
        }
    }
}
