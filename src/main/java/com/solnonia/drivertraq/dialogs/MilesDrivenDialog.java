/*
 * Edits the miles driven per state for one day in a form of six rows. Each row has code, state,
 * loaded, empty, routed and fuel fields. Every value is stored in the day's IDriverDaily field map
 * under a key such as "etLoaded3", which is also the view id name, so one key both finds the view
 * and names the stored value. onCreateDialog loads each field and sums loaded and empty miles. Any
 * edit to a loaded or empty field recounts both totals over all rows. OK writes all 36 fields back
 * and saves the daily for the account.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.util.DriverDailyUtils;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class MilesDrivenDialog extends BaseDrivertraqDialog implements DialogInterface.OnClickListener, TextWatcher {
    private EditText emptyTotalText;
    /**
     * Six slots per column, where row i uses index i - 1 and matches the id suffix i.
     */
    private EditText[] codeFields = new EditText[6];
    private EditText[] stateFields = new EditText[6];
    private EditText[] loadedFields = new EditText[6];
    private EditText[] emptyFields = new EditText[6];
    private EditText[] routedFields = new EditText[6];
    private EditText[] fuelFields = new EditText[6];
    private EditText loadedTotalText;
    /**
     * The key fields are scratch values reused by both loops; after a loop they hold row 6's keys.
     */
    private String codeKey;
    private String stateKey;
    private String loadedKey;
    private String emptyKey;
    private String routedKey;
    private String fuelKey;
    /**
     * The sums are built up by addDayTotals, so they must be zeroed before any full recount, as
     * onTextChanged does.
     */
    private long loadedSum = 0;
    private long emptySum = 0;
    private LocalDate editDate;

    public MilesDrivenDialog() {
    }

    public static MilesDrivenDialog newInstance( LocalDate editDate ) {
        Bundle args = new Bundle();
        MilesDrivenDialog fragment = new MilesDrivenDialog();
        // A null date is stored as an empty string, which onAttach reads as "use today".
        args.putSerializable("editDate", editDate == null ? "" : editDate.toString());
        fragment.setArguments(args);
        return fragment;
    }

    public void onAttach( Activity activity ) {
        super.onAttach(activity);
        String editDateString = (String) this.getArguments().getSerializable("editDate");
        // The string written by LocalDate.toString is parsed back. An empty string falls back to
        // today's date as the HOS algorithm computes it.
        this.editDate = !TextUtils.isEmpty(editDateString) ? LocalDate.parse(editDateString) : this.getHosAlgorithm().toLocalDate(DateTime.now());
    }

    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog exists, so getDialog is set. Resizing keeps the rows reachable
        // while the soft keyboard is open.
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        View v = this.getActivity().getLayoutInflater().inflate(LayoutIds.dialog_drivertraq_miles_driven_today_by_state, null);
        this.loadedTotalText = (EditText) v.findViewById(ViewIds.etLoadedTotal);
        this.emptyTotalText = (EditText) v.findViewById(ViewIds.etEmptyTotal);

        for (int i = 1; i <= 6; ++i) {
            this.codeKey = "etCode".concat(Integer.toString(i));
            this.stateKey = "etState".concat(Integer.toString(i));
            this.loadedKey = "etLoaded".concat(Integer.toString(i));
            this.emptyKey = "etEmpty".concat(Integer.toString(i));
            this.routedKey = "etRouted".concat(Integer.toString(i));
            this.fuelKey = "etFuel".concat(Integer.toString(i));
            // Ids are looked up by name at runtime in the activity's package, so the layout must
            // define etCode1 through etFuel6.
            this.codeFields[i - 1] = (EditText) v.findViewById(this.getResources().getIdentifier(this.codeKey, "id", this.getActivity().getPackageName()));
            this.stateFields[i - 1] = (EditText) v.findViewById(this.getResources().getIdentifier(this.stateKey, "id", this.getActivity().getPackageName()));
            this.loadedFields[i - 1] = (EditText) v.findViewById(this.getResources().getIdentifier(this.loadedKey, "id", this.getActivity().getPackageName()));
            this.emptyFields[i - 1] = (EditText) v.findViewById(this.getResources().getIdentifier(this.emptyKey, "id", this.getActivity().getPackageName()));
            this.routedFields[i - 1] = (EditText) v.findViewById(this.getResources().getIdentifier(this.routedKey, "id", this.getActivity().getPackageName()));
            this.fuelFields[i - 1] = (EditText) v.findViewById(this.getResources().getIdentifier(this.fuelKey, "id", this.getActivity().getPackageName()));
            this.loadField(this.codeFields[i - 1], this.codeKey);
            this.loadField(this.stateFields[i - 1], this.stateKey);
            this.loadField(this.loadedFields[i - 1], this.loadedKey);
            this.loadField(this.emptyFields[i - 1], this.emptyKey);
            this.loadField(this.routedFields[i - 1], this.routedKey);
            this.loadField(this.fuelFields[i - 1], this.fuelKey);
            // Watchers are added after loadField. Text set while loading therefore does not
            // trigger recounts; addDayTotals builds the sums instead.
            this.loadedFields[i - 1].addTextChangedListener(this);
            this.emptyFields[i - 1].addTextChangedListener(this);
            this.addDayTotals(i);
        }

        this.updateTotals();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("MILES DRIVEN TODAY BY STATES").setView(v).setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    private void updateTotals() {
        this.loadedTotalText.setText(String.valueOf(this.loadedSum));
        this.emptyTotalText.setText(String.valueOf(this.emptySum));
    }

    /**
     * Parses the row's loaded and empty text as longs, with empty text counting as 0. For example,
     * loaded "120" and empty "" add 120 and 0. Text that is not a whole number throws
     * NumberFormatException.
     */
    private void addDayTotals( int i ) {
        long loadedDaySum = 0;
        long emptyDaySum = 0;
        if (!this.loadedFields[i - 1].getText().toString().equals("")) {
            loadedDaySum = Long.parseLong(this.loadedFields[i - 1].getText().toString());
        }

        if (!this.emptyFields[i - 1].getText().toString().equals("")) {
            emptyDaySum = Long.parseLong(this.emptyFields[i - 1].getText().toString());
        }

        this.loadedSum += loadedDaySum;
        this.emptySum += emptyDaySum;
    }

    /**
     * Only the positive button saves. Every other value falls through with no action.
     */
    public void onClick( DialogInterface dialog, int which ) {
        IDriverDaily driverDaily;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The daily for editDate is fetched fresh, filled with every field and then saved.
                driverDaily = this.getHosAlgorithm().getDaily(this.editDate);

                for (int i = 1; i <= 6; ++i) {
                    this.codeKey = "etCode".concat(Integer.toString(i));
                    this.stateKey = "etState".concat(Integer.toString(i));
                    this.loadedKey = "etLoaded".concat(Integer.toString(i));
                    this.emptyKey = "etEmpty".concat(Integer.toString(i));
                    this.routedKey = "etRouted".concat(Integer.toString(i));
                    this.fuelKey = "etFuel".concat(Integer.toString(i));
                    // Every field is written, empty or not, so a cleared field replaces its stored
                    // value with "".
                    this.saveField(driverDaily, this.codeFields[i - 1], this.codeKey);
                    this.saveField(driverDaily, this.stateFields[i - 1], this.stateKey);
                    this.saveField(driverDaily, this.loadedFields[i - 1], this.loadedKey);
                    this.saveField(driverDaily, this.emptyFields[i - 1], this.emptyKey);
                    this.saveField(driverDaily, this.routedFields[i - 1], this.routedKey);
                    this.saveField(driverDaily, this.fuelFields[i - 1], this.fuelKey);
                }

                DriverDailyUtils.saveDriverDaily(this.getAccount(), driverDaily);
                // Only OK reaches here; Cancel has no listener and just closes.
                dialog.dismiss();
        }

    }

    private void loadField( EditText etText, String stringId ) {
        // Fetches the daily again for each field, so one creation makes 36 lookups. Keys missing
        // from the map leave the layout's default text in place.
        IDriverDaily driverDaily = this.getHosAlgorithm().getDaily(this.editDate);
        Map<String, String> infoFields = driverDaily.getFields();
        if (infoFields.containsKey(stringId)) {
            etText.setText(infoFields.get(stringId));
        }

    }

    private void saveField( IDriverDaily driverDaily, EditText etText, String stringId ) {
        driverDaily.putField(stringId, etText.getText().toString());
    }

    public void afterTextChanged( Editable s ) {
    }

    public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
    }

    public void onTextChanged( CharSequence s, int start, int before, int count ) {
        // Recounts from zero over all six rows on every keystroke, instead of adjusting by the
        // change. This keeps the totals right whichever field was edited.
        this.loadedSum = 0;
        this.emptySum = 0;

        for (int i = 1; i <= 6; ++i) {
            this.addDayTotals(i);
        }

        this.updateTotals();
    }
}
