/*
 * Handles the dialog's OK button: takes the selected type from the spinner and saves, except that
 * Driving is refused with a message when the dialog does not allow it.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;

class SaveClickListener implements View.OnClickListener {

    final EditEventDialog dialog;

    SaveClickListener(EditEventDialog fragEditEventDialog) {
        this.dialog = fragEditEventDialog;
    }

    final public void onClick(View v) {
        // The selection is copied into the dialog before the check, so save() stores whatever type
        // is showing.
        this.dialog.eventType = (EventType) this.dialog.eventTypeSpinner.getSelectedItem();
        if (this.dialog.eventType == EventType.Driving && !this.dialog.isDrivingAllowed()) {
            // The message dialog opens on top while the edit dialog stays open, letting the driver
            // pick another type.
            MessageDialogFragment.newInstance("Invalid Event", this.dialog.getString(ResourceIds.duty_history_driving_invalid), this.dialog.getString(android.R.string.ok), null).show(this.dialog.getFragmentManager(), null);
        } else {
            this.dialog.save();
        }

    }
}
