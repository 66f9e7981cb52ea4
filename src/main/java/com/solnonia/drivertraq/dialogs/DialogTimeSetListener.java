/*
 * Applies a time picked in the time picker to the owning EditEventDialog's eventTime, keeping the
 * event's date and time zone. A time later than now is replaced by now. The edited flag is set
 * from whether the result is earlier than the current minute, and then the display is refreshed.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

class DialogTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final EditEventDialog dialog;

    DialogTimeSetListener( EditEventDialog dialog ) {
        this.dialog = dialog;
    }

    @Override
    public void onTimeSet( TimePicker view, int hourOfDay, int minute ) {
        // Keeps the event's date and sets the picked local time of day.
        long localMillis = dialog.eventTime.toLocalDate().toDateTime(new LocalTime(hourOfDay, minute), DateTimeZone.UTC).getMillis();
        // The date and picked time are first built as wall-clock millis, using UTC as a neutral
        // zone. The event's own zone then turns them into a real instant, so the picked hour and
        // minute are what the driver sees locally.
        dialog.eventTime = dialog.eventTime.withMillis(dialog.eventTime.getZone().convertLocalToUTC(localMillis, false));

        if (dialog.eventTime.getMillis() > DateTime.now().getMillis()) {
            dialog.eventTime = DateTime.now();
        }

        // Picking the current minute gives a time at or after the start of that minute, so the
        // time is not marked as driver-edited.
        dialog.isDriverEdited = dialog.eventTime.isBefore(DateTime.now().minuteOfHour().roundFloorCopy());

        dialog.updateTimeDisplay();
    }
}
