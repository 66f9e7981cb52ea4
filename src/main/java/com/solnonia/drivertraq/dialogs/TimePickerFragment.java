/*
 * Shows a time picker that starts at the hour and minute from its arguments. The chosen time goes
 * to the listener set with setTimeSetListener, which the picker dialog calls directly.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * Asks user to select a time, and allocates a time picker
 */
public class TimePickerFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener {

    private int hour;
    private int minute;
    TimePickerDialog.OnTimeSetListener listener;

    public void setTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // Missing keys read as 0, so the picker then opens at midnight.
        hour = args.getInt("hour");
        minute = args.getInt("minute");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The 12- or 24-hour display follows the device's clock setting.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), listener, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {

    }

}
