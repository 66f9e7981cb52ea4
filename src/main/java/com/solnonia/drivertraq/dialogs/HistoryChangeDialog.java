/*
 * Shows one driver history record, loaded by its id, in a themed alert dialog. For any action
 * other than VIEW, it also asks the user to confirm that action and offers a note field.
 * newInstance packs the id and action into the fragment arguments, and onCreateDialog reads them
 * back and loads the record into the history field. It then fills the shared rows plus one
 * optional section, chosen by who owns the record or where it came from. onStart attaches the real
 * button handlers, and onCancel deals with the soft keyboard.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.impl.OdometerUnits;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.vtlib.ColorIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResStyles;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.model.impl.DriverHos;
import com.solnonia.vtlib.model.impl.UserPreferences;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.util.HosHistory;
import com.solnonia.vtlib.util.VtUtils;

import java.util.List;

/**
 * Shows the details of a driver history record and asks to confirm the chosen change action.
 */
public class HistoryChangeDialog extends BaseDrivertraqDialog {
    /**
     * Note input, also read by onCancel, so it has to be assigned in onCreateDialog before the
     * dialog can be cancelled.
     */
    EditText noteField;
    /**
     * Record loaded in onCreateDialog; the populate methods read it, so they may only run after it
     * is assigned.
     */
    IDriverHistory history;
    /**
     * Action read back from the arguments; VIEW removes the confirmation message, the note field
     * and the OK button.
     */
    EditAction changeType;

    public HistoryChangeDialog() {

    }

    /**
     * Keeps its inputs in the argument bundle, so they come back when the system recreates the
     * fragment.
     */
    public static HistoryChangeDialog newInstance(long historyId,
                                                  EditAction changeType) {
        Bundle args = new Bundle();
        // A null action is stored as VIEW, so the dialog then opens read-only.
        String changeTypeString = changeType == null ? EditAction.VIEW.name() : changeType.name();
        args.putString("changeType", changeTypeString);
        args.putLong("historyId", historyId);

        HistoryChangeDialog fragment = new HistoryChangeDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resizes the window when the soft keyboard opens, so the note field is not covered by it.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int colorScheme = AppPreferences.getColorScheme(getActivity());
        // Inflating through a theme wrapper makes the layout use the colour scheme stored in
        // preferences rather than the activity's theme.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(getActivity(), colorScheme));
        View dialogLayout = inflater.inflate(LayoutIds.dialog_accept_history, null);

        // An absent key falls back to VIEW; valueOf throws for a name that is not an EditAction
        // constant.
        changeType = EditAction.valueOf(getArguments().getString("changeType", EditAction.VIEW.name()));
        long historyId = getArguments().getLong("historyId");
        DriverHistoryProvider driverHistoryProvider = new DriverHistoryProvider(getAppContext());
        history = (IDriverHistory) driverHistoryProvider.findById(historyId);
        RecordOrigin origin = history.getRecordOrigin();
        OdometerUnits odometerUnits = getUserPrefs().getOdometerUnits();

        TextView eventDateChangesTV = (TextView) dialogLayout.findViewById(ViewIds.eventDateChangesTV);
        TextView eventFromChangesTV = (TextView) dialogLayout.findViewById(ViewIds.eventFromChangesTV);
        TextView eventNoteChangesTV = (TextView) dialogLayout.findViewById(ViewIds.eventNoteChangesTV);
        TextView eventOdometerChangesTV = (TextView) dialogLayout.findViewById(ViewIds.eventOdometerChangesTV);
        TextView eventReasonChangesTV = (TextView) dialogLayout.findViewById(ViewIds.eventReasonChangesTV);
        TextView eventStartTimeChangesTV = (TextView) dialogLayout.findViewById(ViewIds.eventStartTimeChangesTV);
        TextView eventTypeChangesTV = (TextView) dialogLayout.findViewById(ViewIds.eventTypeChangesTV);
        TextView actionMessageTV = (TextView) dialogLayout.findViewById(ViewIds.actionMessageTV);

        noteField = (EditText) dialogLayout.findViewById(ViewIds.noteET);

        // Id of the background account's user, compared with the record's owner to choose the
        // section below.
        final long accountUserId = getApp().getBackgroundAccount().getUserPrefs().getUserId();
        String fromLabel = origin.getLabel();

        // Only the first matching branch runs. A record owned by that user takes this path
        // whatever its origin. Records of any other origin keep the origin's own label and get no
        // extra section.
        if (accountUserId == history.getUserId()) {
            fromLabel = "Unidentified";
            populateOwnRecord(dialogLayout);
        } else if (origin == RecordOrigin.EditRequest) {
            fromLabel = "Personnel";
            populateEditRequest(dialogLayout);
        } else if (origin == RecordOrigin.Driver) {
            fromLabel = "Co-Driver";
            populateCoDriver(dialogLayout);
        }

        eventDateChangesTV.setText(history.getEventTime().toString("MMM dd, yyyy"));
        eventFromChangesTV.setText(fromLabel);
        eventNoteChangesTV.setText(history.getNote());
        // The odometer is stored in kilometres and shown in the user's unit, rounded to a whole
        // number; a converted value of 99.6 shows as 100 followed by the unit label.
        eventOdometerChangesTV.setText(String.format("%s %s", String.valueOf(Math.round(VtUtils.convertDistance(history.getOdometerKm(), OdometerUnits.KILOMETERS, odometerUnits))), odometerUnits.getLabel()));
        eventReasonChangesTV.setText(history.getEditReasonCode());
        eventStartTimeChangesTV.setText(TimeUtil.formatTime12h(history.getEventTime()));
        eventTypeChangesTV.setText(history.getEventType().getLabel());
        // The confirmation text receives the action's constant name in lower case as its format
        // argument.
        actionMessageTV.setText(String.format(getAppContext().getResources().getString(ResourceIds.es_confirmation_message), changeType.name().toLowerCase()));

        if (changeType == EditAction.VIEW) {
            actionMessageTV.setVisibility(View.GONE);
            noteField.setVisibility(View.GONE);
        }

        // Both buttons get null listeners here because onStart replaces their click handlers.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ResStyles.AppTheme_Dialog_Large)
                .setView(dialogLayout)
                .setTitle(changeType.getLabelRes())
                .setNegativeButton("CANCEL", null);

        // VIEW dialogs get only the CANCEL button.
        if (changeType != EditAction.VIEW) {
            builder.setPositiveButton("OK", null);
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog; the buttons exist here
        // because super.onStart has already shown the dialog.
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            Button negativeButton = d.getButton(Dialog.BUTTON_NEGATIVE);
            // Handlers set directly on the buttons replace the builder's automatic dismissal, so
            // closing is left to these listeners.
            positiveButton.setOnClickListener(new AnnotationClickListener(this));
            negativeButton.setOnClickListener(new HistoryChangeDismissClickListener(this));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The keyboard is hidden only while the note field is visible, which is every action
        // except VIEW.
        if (noteField.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(noteField.getWindowToken(), 0);
        }

        super.onCancel(dialog);
    }

    /**
     * Used only for records owned by the background account's user: fills engine hours, location,
     * distance since the last GPS fix and VIN, then makes those rows visible.
     */
    private void populateOwnRecord(View dialogLayout) {
        // Unlike the odometer row, this distance is always converted to miles, whatever unit the
        // user prefers.
        double miles = VtUtils.convertDistance(history.getDistanceLastGpsKm(), OdometerUnits.KILOMETERS, OdometerUnits.MILES);

        TextView eventEngineHoursTV = (TextView) dialogLayout.findViewById(ViewIds.eventEngineHoursTV);
        TextView eventLocationTV = (TextView) dialogLayout.findViewById(ViewIds.eventLocationTV);
        TextView eventVehicleMilesTV = (TextView) dialogLayout.findViewById(ViewIds.eventVehicleMilesTV);
        TextView eventVinTV = (TextView) dialogLayout.findViewById(ViewIds.eventVinTV);

        eventEngineHoursTV.setText(history.getEngineHours().toString());
        eventLocationTV.setText(history.getLocation());
        eventVehicleMilesTV.setText(String.valueOf(Math.round(miles)));
        eventVinTV.setText(history.getVin());

        dialogLayout.findViewById(ViewIds.eventEngineHoursLL).setVisibility(View.VISIBLE);
        dialogLayout.findViewById(ViewIds.eventLocationLL).setVisibility(View.VISIBLE);
        dialogLayout.findViewById(ViewIds.eventVehicleMilesLL).setVisibility(View.VISIBLE);
        dialogLayout.findViewById(ViewIds.eventVinLL).setVisibility(View.VISIBLE);
    }

    /**
     * Puts the record's active version in a second column beside the edit request and colours each
     * row whose two values match.
     */
    private void populateEditRequest(View dialogLayout) {
        // The record is wrapped as DriverHos so HosHistory can look up its active version under
        // the current HOS algorithm.
        IDriverHos requestEvent = HosHistory.getActiveVersion(getHosAlgorithm(), new DriverHos(history));
        // With no active version, the original column and its header keep the visibility the
        // layout gave them.
        if (requestEvent == null) {
            return;
        }

        TextView eventDateOriginalTV = (TextView) dialogLayout.findViewById(ViewIds.eventDateOriginalTV);
        TextView eventFromOriginalTV = (TextView) dialogLayout.findViewById(ViewIds.eventFromOriginalTV);
        TextView eventNoteOriginalTV = (TextView) dialogLayout.findViewById(ViewIds.eventNoteOriginalTV);
        TextView eventOdometerOriginalTV = (TextView) dialogLayout.findViewById(ViewIds.eventOdometerOriginalTV);
        TextView eventReasonOriginalTV = (TextView) dialogLayout.findViewById(ViewIds.eventReasonOriginalTV);
        TextView eventStartTimeOriginalTV = (TextView) dialogLayout.findViewById(ViewIds.eventStartTimeOriginalTV);
        TextView eventTypeOriginalTV = (TextView) dialogLayout.findViewById(ViewIds.eventTypeOriginalTV);

        OdometerUnits odometerUnits = getUserPrefs().getOdometerUnits();
        // Converted from kilometres to the user's unit the same way as the odometer row in
        // onCreateDialog.
        double valueInMiles = VtUtils.convertDistance(requestEvent.getOdometerKm(), OdometerUnits.KILOMETERS, odometerUnits);

        eventDateOriginalTV.setText(requestEvent.getEventTime().toString("MMM dd, yyyy"));
        RecordOrigin origin = requestEvent.getRecordOrigin();
        String label = origin.getLabel();
        String personnel = "Personnel";
        // Edit requests show as Personnel in this column; other origins show their own label.
        eventFromOriginalTV.setText(requestEvent.getRecordOrigin() == RecordOrigin.EditRequest ? personnel : label);
        eventNoteOriginalTV.setText(requestEvent.getNote());
        eventOdometerOriginalTV.setText(String.format("%s %s", String.valueOf(Math.round(valueInMiles)), odometerUnits.getLabel()));
        eventReasonOriginalTV.setText(requestEvent.getEditReasonCode());
        eventStartTimeOriginalTV.setText(TimeUtil.formatTime12h(requestEvent.getEventTime()));
        eventTypeOriginalTV.setText(requestEvent.getEventType().getLabel());

        // Rows whose original and requested values are equal get this colour.
        int highlightColor = ContextCompat.getColor(getAppContext(), ColorIds.odd_row);

        // Dates are compared by calendar day only, so two events on the same day at different
        // times still match.
        if (history.getEventTime().toLocalDate().isEqual(requestEvent.getEventTime().toLocalDate())) {
            dialogLayout.findViewById(ViewIds.eventDateLL).setBackgroundColor(highlightColor);
        }

        if (history.getRecordOrigin() == requestEvent.getRecordOrigin()) {
            dialogLayout.findViewById(ViewIds.eventFromLL).setBackgroundColor(highlightColor);
        }

        if (history.getNote().equals(requestEvent.getNote())) {
            dialogLayout.findViewById(ViewIds.eventNoteLL).setBackgroundColor(highlightColor);
        }

        if (history.getOdometerKm() == requestEvent.getOdometerKm()) {
            dialogLayout.findViewById(ViewIds.eventOdometerLL).setBackgroundColor(highlightColor);
        }

        if (history.getEditReasonCode().equals(requestEvent.getEditReasonCode())) {
            dialogLayout.findViewById(ViewIds.eventReasonLL).setBackgroundColor(highlightColor);
        }

        // Start times are compared by minute of the day, ignoring the date and seconds; 08:15:10
        // and 08:15:50 match.
        if (history.getEventTime().getMinuteOfDay() == requestEvent.getEventTime().getMinuteOfDay()) {
            dialogLayout.findViewById(ViewIds.eventStartTimeLL).setBackgroundColor(highlightColor);
        }

        if (history.getEventType() == requestEvent.getEventType()) {
            dialogLayout.findViewById(ViewIds.eventTypeLL).setBackgroundColor(highlightColor);
        }

        // The values are filled in before the header and original column are revealed.
        dialogLayout.findViewById(ViewIds.eventHeaderLL).setVisibility(View.VISIBLE);
        eventDateOriginalTV.setVisibility(View.VISIBLE);
        eventFromOriginalTV.setVisibility(View.VISIBLE);
        eventNoteOriginalTV.setVisibility(View.VISIBLE);
        eventOdometerOriginalTV.setVisibility(View.VISIBLE);
        eventReasonOriginalTV.setVisibility(View.VISIBLE);
        eventStartTimeOriginalTV.setVisibility(View.VISIBLE);
        eventTypeOriginalTV.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the name of the first co-driver only; any further entries in the lists are ignored.
     */
    private void populateCoDriver(View dialogLayout) {
        List<Long> coDriverUserIds = history.getCoDriverUserIds();
        List<String> coDriverUsernames = history.getCoDriverUsernames();

        // Both lists must be non-empty because the id and the username at index 0 are used
        // together.
        if (coDriverUsernames.size() > 0 && coDriverUserIds.size() > 0) {
            // The full name is read from a UserPreferences built for that co-driver's id and
            // username.
            String coDriverFullName = new UserPreferences(getAppContext(),
                    coDriverUserIds.get(0),
                    coDriverUsernames.get(0),
                    false).getDriverFullName();

            TextView coDriverTextView = (TextView) dialogLayout.findViewById(ViewIds.eventCoDriverNameTV);
            coDriverTextView.setText(coDriverFullName);

            dialogLayout.findViewById(ViewIds.eventCoDriverNameLL).setVisibility(View.VISIBLE);
        }
    }
}
