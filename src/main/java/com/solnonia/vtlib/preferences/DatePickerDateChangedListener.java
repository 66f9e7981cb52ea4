/*
 * Keeps a DatePicker from moving past today. Each change builds the picked day at midnight, and if
 * that moment is later than now, the picker is reset to today.
 */
package com.solnonia.vtlib.preferences;

import android.widget.DatePicker;

import org.joda.time.DateTime;

class DatePickerDateChangedListener implements DatePicker.OnDateChangedListener {

    final DatePickerPreferenceDialog dialog;

    DatePickerDateChangedListener(DatePickerPreferenceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        DateTime currentDate = DateTime.now();
        // DatePicker months start at 0 and Joda months at 1, hence the +1 here and the -1 below.
        // For example, picker month 11 becomes Joda month 12.
        DateTime newDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);

        if (newDate.isAfter(currentDate)) view.updateDate(
                currentDate.getYear(),
                currentDate.getMonthOfYear() - 1,
                currentDate.getDayOfMonth()
        );
    }
}
