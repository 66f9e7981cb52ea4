/*
 * Confirm button of the date-time dialog, which passes the picker values to the fragment's
 * onDateTimeSet and then closes the dialog.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

class DatePickerConfirmListener implements View.OnClickListener {

    final WorkOrderAddOrEditFragment fragment;

    DatePickerConfirmListener(WorkOrderAddOrEditFragment parent) {
        fragment = parent;
    }

    @Override
    public void onClick(View v) {
        // DatePicker months are zero-based (January is 0), and the month is passed on unadjusted.
        fragment.onDateTimeSet(fragment.datePicker.getYear(), fragment.datePicker.getMonth(),
                fragment.datePicker.getDayOfMonth(), fragment.timePicker.getCurrentHour(),
                fragment.timePicker.getCurrentMinute());
        fragment.dateTimeDialog.dismiss();

    }
}
