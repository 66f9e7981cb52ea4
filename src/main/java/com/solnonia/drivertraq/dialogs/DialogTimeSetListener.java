package com.solnonia.drivertraq.dialogs;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import org.joda.time.DateTime;

/**
 * Applies a picked hour and minute to the event's date. The result never goes beyond now.
 */
class DialogTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final HistoryChangeDialog2 dialog;

    DialogTimeSetListener( HistoryChangeDialog2 dialog ) {
        this.dialog = dialog;
    }

    @Override
    public void onTimeSet( TimePicker view, int hourOfDay, int minute ) {
        // Keeps the event's date and rebuilds the time of day from midnight.
        dialog.eventTime = dialog.eventTime.withTimeAtStartOfDay();
        dialog.eventTime = dialog.eventTime.plusHours(hourOfDay).plusMinutes(minute);

        if (dialog.eventTime.getMillis() > DateTime.now().getMillis()) {
            dialog.eventTime = DateTime.now();
        }

        // A time clamped to now lands on the current minute, so it is not marked as edited.
        dialog.isDriverEdited = dialog.eventTime.getMinuteOfDay() < DateTime.now().getMinuteOfDay();

        dialog.updateTimeDisplay();
    }
}
