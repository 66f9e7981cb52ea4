/*
 * A dialog preference that shows a DatePicker for the active account's data date. The picker
 * starts from selectedDate, which comes from the user preferences when a persisted value is
 * restored. On a positive close, the chosen day at midnight is saved together with a flag telling
 * whether that day is today. Months are converted between the picker's 0-based numbering and
 * Joda-Time's 1-based numbering.
 */
package com.solnonia.vtlib.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.vtlib.app.AccountSessionManager;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class DatePickerPreferenceDialog extends DialogPreference {

    private final IUserPreferences userPrefs;
    private DatePicker datePicker;
    /**
     * The current time until onSetInitialValue replaces it.
     */
    private DateTime selectedDate = DateTime.now();

    public DatePickerPreferenceDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        final AccountSessionManager appComponent = AccountSessionManager.getInstance(context);
        userPrefs = appComponent.getActiveAccount().getUserPrefs();
        setPositiveButtonText("Set");
        setNegativeButtonText("Cancel");
    }

    /**
     * DatePicker months run 0–11 and Joda-Time months run 1–12, so March (3) is passed as 2.
     */
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        DateTime dt = new DateTime(selectedDate);
        datePicker.init(dt.getYear(), dt.getMonthOfYear() - 1, dt.getDayOfMonth(), new DatePickerDateChangedListener(this));
    }

    /**
     * The picker field is created here, before onBindDialogView initialises it.
     */
    @Override
    protected View onCreateDialogView() {
        datePicker = new DatePicker(getContext());
        return datePicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // Adds the month back, so picker month 2 becomes March, at 00:00 in the default time
            // zone.
            DateTime dt = new DateTime(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(), 0, 0);

            // If the selected data date is today, flag that the current day is being used.
            DateMidnight todayMidnight = DateTime.now().toDateMidnight();
            DateMidnight selectedMidnight = dt.toDateMidnight();
            // Both values are local midnights, so equal millis mean the same calendar day.
            boolean isToday = todayMidnight.getMillis() == selectedMidnight.getMillis();
            userPrefs.setUseDataDateCurrentDay(isToday);

            userPrefs.setDataDate(dt);
            // Reloads selectedDate from userPrefs so the next dialog opens on the saved date.
            onSetInitialValue(true, null);
        }
    }

    /**
     * The current epoch millis as a Long; the non-restoring branch of onSetInitialValue turns it
     * back into a DateTime.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return DateTime.now().getMillis();
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            selectedDate = userPrefs.getDataDate();
        } else {
            selectedDate = new DateTime(defaultValue);
        }
    }

}
