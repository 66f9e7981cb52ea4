/*
 * Moves the owning EditEventDialog's eventTime forward to the next quarter-hour mark and then
 * refreshes its display. The result is capped at the current time. isDriverEdited ends true when
 * the time was moved and false when the cap replaced it with now.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

class DialogTimeAdjustClickListener implements View.OnClickListener {

    final EditEventDialog dialog;

    DialogTimeAdjustClickListener( EditEventDialog dialog ) {
        this.dialog = dialog;
    }

    @Override
    public void onClick( View v ) {
        // Round to the whole minute, then step forward to the next quarter hour
        dialog.eventTime = dialog.eventTime.plusSeconds(30);

        // Drops the leftover seconds and millis. Together with the 30 seconds added first, this
        // rounds to the nearest minute: 10:07:40 becomes 10:08:10, then 10:08:00.
        dialog.eventTime = dialog.eventTime.plusMillis(-(int) (dialog.eventTime.getMillis() % DateTimeConstants.MILLIS_PER_MINUTE));
        int minutesAdjustInterval = 15;
        // The result lies between 1 and 15. At minute 8 it is 15 - 8 = 7, giving 10:15. At minute
        // 30 it is 15, so 10:30 moves a full step to 10:45.
        int remainingMinutes = minutesAdjustInterval - dialog.eventTime.getMinuteOfHour() % minutesAdjustInterval;
        int minutesToAdd = remainingMinutes == 0 ? minutesAdjustInterval : remainingMinutes;
        dialog.eventTime = dialog.eventTime.plusMinutes(minutesToAdd);
        dialog.isDriverEdited = true;

        // Never move past the current time
        if ((dialog.eventTime.getMinuteOfDay() >= DateTime.now().getMinuteOfDay() && dialog.eventTime.toLocalDate().isEqual(LocalDate.now()))
                || dialog.eventTime.toLocalDate().isAfter(LocalDate.now())) {
            // Reached when the stepped time falls at or after the current minute today, or on a
            // later date. The time becomes now and no longer counts as a driver edit.
            dialog.eventTime = DateTime.now();
            dialog.isDriverEdited = false;
        }

        dialog.updateTimeDisplay();
    }
}
