/*
 * Answers the switch-driver confirmation dialog: on the positive button it records an on-duty
 * event for the active account, then saves the edit dialog, while the other two buttons do
 * nothing. The edit dialog holds one instance and reattaches it to the confirmation dialog after
 * recreation.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.DialogFragment;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.dialogs.ButtonResultListener;
import com.solnonia.vtlib.event.DriverOnDutyEvent;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

class SwitchDriverConfirmationListener implements ButtonResultListener {

    final EditEventDialog dialog;

    SwitchDriverConfirmationListener(EditEventDialog fragEditEventDialog) {
        this.dialog = fragEditEventDialog;
    }

    @Override
    final public void onPositiveClicked(DialogFragment fragment) {
        // The on-duty event is recorded before the edit is saved, and save() still runs its own
        // validation.
        this.sendSwitchToOnDuty();
        this.dialog.save();
    }

    @Override
    final public void onNegativeClicked(DialogFragment fragment) {
        //Do nothing
    }

    @Override
    final public void onNeutralClicked(DialogFragment fragment) {
        // Do Nothing
    }

    private void sendSwitchToOnDuty() {
        IVtAccount account = this.dialog.getApp().getActiveAccount();
        // With no active account the on-duty event is skipped, but the edit is still saved.
        if (account != null) {
            DriverOnDutyEvent event = new DriverOnDutyEvent(account, VbusMonitor.getLatestData(), "Switch Current Driver to OnDuty ND");
            event.createHistory();
        }

    }

}
