/*
 * Moves the dialog's event time back to the previous quarter hour and marks the event as driver
 * edited.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

class ArrowLeftClickListener implements View.OnClickListener {

    final EditEventDialog dialog;

    ArrowLeftClickListener(EditEventDialog fragEditEventDialog) {
        this.dialog = fragEditEventDialog;
    }

    public void onClick(View v) {
        // Round to the nearest minute, then step back to the previous quarter hour
        dialog.eventTime = dialog.eventTime.plusSeconds(30);
        // Truncates to the whole minute; e.g. 10:07:40 becomes 10:08:10 after the shift, 10:08:00
        // here, then 8 % 15 = 8 steps back to 10:00.
        dialog.eventTime = dialog.eventTime.plusMillis(-((int) (dialog.eventTime.getMillis() % 60000L)));
        int extraMinute = dialog.eventTime.getMinuteOfHour() % 15;
        // A time already on a quarter hour steps back a full 15 minutes, so 10:15 goes to 10:00
        // rather than staying put.
        if (extraMinute == 0) {
            extraMinute = 15;
        }

        dialog.eventTime = dialog.eventTime.minusMinutes(extraMinute);
        dialog.isDriverEdited = true;
        // Redraws the time text and duration and re-evaluates whether the right arrow is enabled.
        dialog.updateTimeDisplay();
    }

}
