/*
 * Builds an alert dialog that lets a driver create a new duty-status event for a date or edit an
 * existing history record: time, type, edit reason, note, location, odometer and the personal
 * conveyance, yard moves and off-road flags. onCreateDialog loads values either from the clock,
 * vehicle bus and position service or from the stored record into fields, which the package's
 * small listener classes read and change directly. Saving runs from SaveClickListener through
 * save() and validateInput() to saveNewEvent(), which creates history events and reports them to
 * an EventDialogListener, or saveModifiedEvent(), which replaces the record. onAttach must run
 * before onCreateDialog, because it sets the preferences and history editor used there, and
 * onStart rewires the buttons once the dialog exists.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.drivertraq.codec.EventTypeAdapter;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.checksum.ValueFormatter;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.OdometerUnits;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.rule.HosRules;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.ButtonResultListener;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.event.ClearPersonalUseEvent;
import com.solnonia.vtlib.event.ClearYardMovesEvent;
import com.solnonia.vtlib.event.DriverHistoryEditor;
import com.solnonia.vtlib.event.EditedEvent;
import com.solnonia.vtlib.event.OffRoadEvent;
import com.solnonia.vtlib.event.OnRoadEvent;
import com.solnonia.vtlib.event.PersonalUseEvent;
import com.solnonia.vtlib.event.YardMovesEvent;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.positioning.PositionData;
import com.solnonia.vtlib.positioning.PositioningService;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.util.AccountProperties;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.HosHistory;
import com.solnonia.vtlib.util.VtUtils;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Listens both to the two spinners and to the three flag check boxes; fields without private are
 * shared with the listener classes in this package.
 */
public class EditEventDialog extends BaseDrivertraqDialog implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Base list for the type spinner; populateEventTypeSpinner copies it before filtering, so this
     * array itself is never changed.
     */
    private EventType[] availableEventTypes = {EventType.OffDuty, EventType.Sleeper, EventType.Driving, EventType.OnDuty};
    /**
     * Kept in a field so onActivityCreated can attach this same listener to a switch-driver
     * confirmation dialog found again after recreation.
     */
    private ButtonResultListener switchDriverListener = new SwitchDriverConfirmationListener(this);
    /**
     * Decides whether the arrows and time text may change the time; true for new events, and for
     * edits set from the record's origin and the user's edit permissions.
     */
    private boolean eventTimeEditable;
    private IDriverDaily driverDaily;
    private Button leftArrowButton;
    private Button rightArrowButton;
    private Button neutralButton;
    private TextView durationTextView;
    private TextView eventTimeTextView;
    private EditText noteEditText;
    private Spinner reasonSpinner;
    Spinner eventTypeSpinner;
    private EditText locationEditText;
    private EditText odometerEditText;
    private CheckBox offRoadCheckBox;
    private CheckBox personalConveyanceCheckBox;
    private CheckBox yardMovesCheckBox;
    TextView latitudeTextView;
    TextView longitudeTextView;
    private TextView distanceTextView;
    /**
     * Create or modify mode, read from the arguments in onCreateDialog and checked throughout to
     * pick the new-event or existing-record path.
     */
    private EventDialogMode changeType;
    private DriverHistoryEditor historyManager;
    private EventDialogListener callback;
    EventType eventType;
    /**
     * Record being edited; assigned only in modify mode and null while creating.
     */
    IDriverHos hosRecord;
    /**
     * Time of the event being created or edited; the arrow listener replaces it and then calls
     * updateTimeDisplay.
     */
    DateTime eventTime;
    private String note;
    String location;
    /**
     * NaN until onCreateDialog fills it from the position service or the record;
     * LocationTextWatcher may overwrite both coordinates with a marker value when the location
     * text changes.
     */
    double latitude = Double.NaN;
    double longitude = Double.NaN;
    ValueFormatter coordinateFormatter = new ValueFormatter();
    /**
     * Set by LocationTextWatcher once it has seen its first text change.
     */
    boolean locationChecked = false;
    /**
     * Always held in kilometres; converted to the user's units only for display and converted back
     * in save().
     */
    private double odometerKm;
    private double distanceLastGpsKm;
    private boolean useVbusOdometer;
    private boolean showLatLon;
    private OdometerUnits odometerUnits;
    private View.OnClickListener arrowLeftListener = new ArrowLeftClickListener(this);
    private View.OnClickListener arrowRightListener = new DialogTimeAdjustClickListener(this);
    private TimePickerDialog.OnTimeSetListener timeSetListener = new DialogTimeSetListener(this);
    private View.OnClickListener eventTimeListener = new DialogRestClickListener(this);
    /**
     * True for every edit of an existing record, and for new events once ArrowLeftClickListener
     * has moved the time; validateInput uses it to demand an edit reason.
     */
    boolean isDriverEdited;
    /**
     * These three flags keep the state at load time; saveNewEvent compares them with the check
     * boxes to decide which clearing or starting events to record.
     */
    boolean personalConveyance;
    private boolean yardMoves;
    private boolean offRoad;

    public static EditEventDialog newInstanceForNewEvent(LocalDate forDate, EventType eventType) {
        return createInstance(forDate, eventType, -1L, EventDialogMode.CREATE_NEW_EVENT);
    }

    public static EditEventDialog newInstanceForEditEvent(LocalDate forDate, long historyId) {
        return createInstance(forDate, null, historyId, EventDialogMode.MODIFY_EXITING_EVENT);
    }

    /**
     * Packs mode, date and type into fragment arguments so they survive recreation; a null date
     * becomes an empty string, which onCreateDialog reads as today, a null type becomes OffDuty,
     * and new events carry historyId -1.
     */
    private static EditEventDialog createInstance(LocalDate forDate, EventType eventType, long historyId, EventDialogMode eventDialogMode) {
        Bundle args = new Bundle();
        args.putSerializable("changeType", eventDialogMode);
        args.putSerializable("editDate", forDate == null ? "" : forDate.toString());
        args.putSerializable("eventType", eventType == null ? EventType.OffDuty : eventType);
        args.putLong("historyId", historyId);
        EditEventDialog frag = new EditEventDialog();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Runs before onCreateDialog and caches whether the odometer comes from the vehicle bus,
     * whether debug coordinates are shown, and a history editor for the account.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        useVbusOdometer = AppPreferences.isVbusDeviceEnabled(getAppContext());
        showLatLon = AppPreferences.isDebug(activity);
        historyManager = new DriverHistoryEditor(getAccount());
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the keyboard hidden at first and lets the window resize when it opens, so the
        // fields stay reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Only after recreation can a confirmation dialog already exist; it is looked up by tag
        // and given this instance's listener.
        if (savedInstanceState != null) {
            ButtonDialogFragment fr = (ButtonDialogFragment) getFragmentManager().findFragmentByTag("SwitchDrivingConfirmationDialog");
            if (fr != null) {
                fr.setListener(switchDriverListener);
            }
        }

    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the view is handed to the AlertDialog builder below.
        View v = inflater.inflate(LayoutIds.dialog_drivertraq_history_change, null);
        String dateString = (String) getArguments().getSerializable("editDate");
        LocalDate date;
        // An empty date argument means today as the HOS algorithm sees it.
        if (TextUtils.isEmpty(dateString)) {
            date = getHosAlgorithm().toLocalDate(DateTime.now());
        } else {
            date = LocalDate.parse(dateString);
        }

        boolean driverEditsAllowed = getUserPrefs().isDriverEditEnabled();
        boolean driverEditDrivingAllowed = getUserPrefs().isEditDrivingTimeEnabled();
        changeType = (EventDialogMode) getArguments().getSerializable("changeType");
        // The daily log of the edit date is used later by validation, the type spinner, the
        // certification reminder and listener callbacks.
        driverDaily = getHosAlgorithm().getDaily(date);
        odometerUnits = getUserPrefs().getOdometerUnits();

        LinearLayout latlonLL;
        locationEditText = (EditText) v.findViewById(ViewIds.locationET);
        noteEditText = (EditText) v.findViewById(ViewIds.noteET);
        leftArrowButton = (Button) v.findViewById(ViewIds.arrow_leftIB);
        leftArrowButton.setOnClickListener(arrowLeftListener);
        rightArrowButton = (Button) v.findViewById(ViewIds.arrow_rightIB);
        rightArrowButton.setOnClickListener(arrowRightListener);
        durationTextView = (TextView) v.findViewById(ViewIds.durationTV);
        eventTimeTextView = (TextView) v.findViewById(ViewIds.event_timeTV);
        eventTimeTextView.setOnClickListener(eventTimeListener);
        reasonSpinner = (Spinner) v.findViewById(ViewIds.history_change_reasonSP);
        reasonSpinner.setOnItemSelectedListener(this);
        eventTypeSpinner = (Spinner) v.findViewById(ViewIds.history_changeSP);
        eventTypeSpinner.setOnItemSelectedListener(this);
        offRoadCheckBox = (CheckBox) v.findViewById(ViewIds.offRoadCB);
        offRoadCheckBox.setOnCheckedChangeListener(this);
        personalConveyanceCheckBox = (CheckBox) v.findViewById(ViewIds.personalConveyanceCB);
        personalConveyanceCheckBox.setOnCheckedChangeListener(this);
        yardMovesCheckBox = (CheckBox) v.findViewById(ViewIds.yardMoves);
        yardMovesCheckBox.setOnCheckedChangeListener(this);
        latitudeTextView = (TextView) v.findViewById(ViewIds.latitudeET);
        longitudeTextView = (TextView) v.findViewById(ViewIds.longitudeET);
        distanceTextView = (TextView) v.findViewById(ViewIds.distSinceLastGpsFixET);
        latlonLL = (LinearLayout) v.findViewById(ViewIds.latlonLL);
        if (showLatLon) {
            latlonLL.setVisibility(View.VISIBLE);
        } else {
            latlonLL.setVisibility(View.GONE);
        }
        if (changeType == EventDialogMode.CREATE_NEW_EVENT) {
            LocalTime editTime = LocalTime.now();
            eventTime = date.toDateTime(editTime);
            eventType = (EventType) getArguments().getSerializable("eventType");
            // A clock time before the configured start of day belongs to the next calendar date;
            // e.g. start 06:00, now 03:00, date D gives D+1 at 03:00.
            if (editTime.isBefore(getUserPrefs().getStartTimeOfDay())) {
                eventTime = eventTime.plusDays(1);
            }

            VbusData vbusData = VbusMonitor.getLatestData();
            // With the vehicle bus enabled its latest odometer is used, or 0 when the bus reports
            // none.
            if (useVbusOdometer) {
                odometerKm = vbusData.getOdometerKm() == null ? 0.0D : vbusData.getOdometerKm();
            } else {
                List<IDriverHos> hosList = getHosAlgorithm().getHosList();
                // Otherwise the odometer is copied from the last record before the event time, or
                // 0 when there is none (negative index).
                int index = HosHistory.findIndexBefore(hosList, eventTime);
                odometerKm = index < 0 ? 0.0D : hosList.get(index).getOdometerKm();
            }

            // Location, coordinates and the distance since the last GPS fix all come from one
            // position snapshot built from user preferences.
            PositionData currentPosition = PositioningService.buildPosition(getUserPrefs());
            latitude = currentPosition.getLatitude();
            longitude = currentPosition.getLongitude();
            location = currentPosition.getLocation();
            distanceLastGpsKm = currentPosition.getDistanceLastGpsKm();
            offRoad = getUserPrefs().isOffRoad();
            personalConveyance = getUserPrefs().isPersonalConveyance();
            yardMoves = getUserPrefs().isYardMoves();
            eventTimeEditable = true;
        } else {
            long historyId = getArguments().getLong("historyId");
            hosRecord = getHosAlgorithm().getHistoryById(historyId);
            // Edits always count as driver edited, which makes an edit reason required in
            // validateInput unless debug coordinates are shown.
            isDriverEdited = true;
            eventType = hosRecord.getEventType();
            eventTime = hosRecord.getEventTime();
            odometerKm = hosRecord.getOdometerKm();
            longitude = hosRecord.getLongitude();
            latitude = hosRecord.getLatitude();
            location = hosRecord.getLocation();
            distanceLastGpsKm = hosRecord.getDistanceLastGpsKm();
            // Only the text box gets the stored note; the note field is filled from the box in
            // save().
            String note = hosRecord.getNote();
            noteEditText.setText(note);
            // The off-road flag comes from user preferences even when editing, while the other two
            // flags come from the record.
            offRoad = getUserPrefs().isOffRoad();
            personalConveyance = hosRecord.isPersonalConveyance();
            yardMoves = hosRecord.isYardMoves();
            // Automatically recorded events allow time changes only with the driving-time edit
            // permission; other origins need the general driver-edit permission.
            if (hosRecord.getRecordOrigin() == RecordOrigin.Auto) {
                eventTimeEditable = driverEditDrivingAllowed;
            } else {
                eventTimeEditable = driverEditsAllowed;
            }
        }

        // The personal conveyance flag is passed to the formatter along with each coordinate.
        latitudeTextView.setText(coordinateFormatter.formatSpecialValue(latitude, personalConveyance));
        longitudeTextView.setText(coordinateFormatter.formatSpecialValue(longitude, personalConveyance));
        locationEditText.setText(location);
        // The watcher is added after the initial text is set, so loading the location does not
        // reset the coordinates.
        locationEditText.addTextChangedListener(new LocationTextWatcher(this));
        odometerEditText = (EditText) v.findViewById(ViewIds.odometerET);
        // The odometer shows rounded to a whole number in the user's units, while the distance
        // since the last fix keeps one decimal, e.g. 12.34 becomes 12.3 followed by the unit
        // label.
        double odom = VtUtils.convertDistance(odometerKm, OdometerUnits.KILOMETERS, odometerUnits);
        odometerEditText.setText(String.valueOf(Math.round(odom)));
        String unitText = odometerUnits.getLabel();
        ((TextView) v.findViewById(ViewIds.odometerUnitTV)).setText(unitText);
        double dist = VtUtils.convertDistance(distanceLastGpsKm, OdometerUnits.KILOMETERS, odometerUnits);
        distanceTextView.setText(String.format(Locale.getDefault(), "%.1f%s", dist, odometerUnits.getLabel()));
        updateTimeDisplay();
        // Buttons get null handlers here and real ones in onStart, so a click does not close the
        // dialog before validation runs.
        AlertDialog.Builder builder = (new AlertDialog.Builder(getActivity())).setView(v).setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null);
        // The type spinner is filled before the check boxes are set, because checking personal
        // conveyance or yard moves below fires applyCheckBoxExclusion, which refills the spinner
        // with OffDuty or OnDuty selected.
        populateEventTypeSpinner(eventType);
        populateReasonSpinner();
        AlertDialog.Builder inactiveBtn;

        offRoadCheckBox.setChecked(offRoad);
        personalConveyanceCheckBox.setChecked(personalConveyance);
        yardMovesCheckBox.setChecked(yardMoves);
        updateCheckBoxVisibility();
        if (changeType == EventDialogMode.CREATE_NEW_EVENT) {
            inactiveBtn = builder.setTitle(getString(ResourceIds.duty_history_create_event) + " on " + TimeUtil.formatShortDate(date));
        } else {
            inactiveBtn = builder.setTitle(getString(ResourceIds.duty_history_modify_event));
            // The neutral button label offers the opposite of the record's current status.
            inactiveBtn.setNeutralButton(hosRecord.getRecordStatus() == RecordStatus.Active ? ResourceIds.de_activiate : ResourceIds.re_activiate, null);
        }

        // Only the left arrow and time text are set here; updateTimeDisplay has already decided
        // the right arrow.
        leftArrowButton.setEnabled(eventTimeEditable);
        eventTimeTextView.setEnabled(eventTimeEditable);
        return inactiveBtn.create();
    }

    public void onStart() {
        super.onStart();
        AlertDialog ad = (AlertDialog) getDialog();
        if (ad != null) {
            // Listeners set on the created buttons replace the alert's auto-dismiss, so only
            // save(), the toggle and cancel close the dialog, and a failed validation leaves it
            // open.
            ad.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SaveClickListener(this));
            neutralButton = ad.getButton(DialogInterface.BUTTON_NEUTRAL);
            neutralButton.setOnClickListener(new ActiveToggleClickListener(this, ad));
            ad.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CancelClickListener(this, ad));
            // Event types that only allow annotation lock every field except the note and reason,
            // unless debug mode shows coordinates.
            if (eventType.isAnnotateEditOnly() && !showLatLon) {
                disableFields();
            }
        }

    }

    /**
     * Runs for the back key as well as the cancel button, and passes the dismissal on to the
     * listener.
     */
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancelled();
    }

    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        // The reason spinner also routes here but is ignored; only the event type spinner is
        // handled.
        if (parent.getId() == ViewIds.history_changeSP) {
            EventType selectedEventType = (EventType) eventTypeSpinner.getItemAtPosition(pos);
            // Personal conveyance is cleared unless the type is OffDuty or PersonalUse, and yard
            // moves unless it is OnDuty or YardMoves, so neither flag stays checked under an
            // unrelated type.
            if (selectedEventType != EventType.OffDuty && selectedEventType != EventType.PersonalUse) {
                personalConveyanceCheckBox.setChecked(false);
            }

            if (selectedEventType != EventType.OnDuty && selectedEventType != EventType.YardMoves) {
                yardMovesCheckBox.setChecked(false);
            }

            notifyEventTypeChanged(selectedEventType);
        }

    }

    public void onNothingSelected(AdapterView<?> parent) {
        Toast.makeText(this.getActivity(), "nothing selected", Toast.LENGTH_LONG).show();
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.applyCheckBoxExclusion(buttonView.getId(), isChecked);
    }

    /**
     * Re-enables everything first, so unchecking a box undoes an earlier lock; checking personal
     * conveyance disables yard moves and forces OffDuty, and checking yard moves disables personal
     * conveyance and forces OnDuty, making the two flags exclude each other.
     */
    private void applyCheckBoxExclusion(int id, boolean isChecked) {
        this.yardMovesCheckBox.setEnabled(true);
        this.personalConveyanceCheckBox.setEnabled(true);
        this.eventTypeSpinner.setEnabled(true);
        if (id == this.personalConveyanceCheckBox.getId()) {
            if (isChecked) {
                this.yardMovesCheckBox.setEnabled(false);
                this.populateEventTypeSpinner(EventType.OffDuty);
            }
        } else if (id == this.yardMovesCheckBox.getId()) {
            if (isChecked) {
                this.personalConveyanceCheckBox.setEnabled(false);
                this.populateEventTypeSpinner(EventType.OnDuty);
            }
        } else if (id == this.offRoadCheckBox.getId()) {
        }
    }

    private void updateCheckBoxVisibility() {
        // Each flag is shown only when both the account setting and the user preference allow it.
        boolean showPC = AccountProperties.isPersonalConveyanceShown(getAppContext()) && getUserPrefs().showPersonalConveyance();
        boolean showYM = AccountProperties.isYardMovesShown(getAppContext()) && getUserPrefs().showYardMoves();
        this.personalConveyanceCheckBox.setVisibility(showPC ? View.VISIBLE : View.GONE);
        this.yardMovesCheckBox.setVisibility(showYM ? View.VISIBLE : View.GONE);
    }

    private void saveNewEvent() {
        // A certification reminder may be shown first when the daily history is continuous.
        if (HosHistory.isHistoryContinuous(getAccount(), driverDaily)) {
            showCertificationReminder();
        }
        Toast.makeText(getActivity(), "Created New Event!", Toast.LENGTH_SHORT).show();
        // A flag that was on at load but is now unchecked gets a clearing event, recorded before
        // any new status event at the same time.
        if (!this.personalConveyanceCheckBox.isChecked() && this.personalConveyance) {
            (new ClearPersonalUseEvent(getAccount(), VbusMonitor.getLatestData(), eventTime)).createHistory();
        }

        if (!this.yardMovesCheckBox.isChecked() && this.yardMoves) {
            (new ClearYardMovesEvent(getAccount(), VbusMonitor.getLatestData(), eventTime)).createHistory();
        }

        // At most one of these branches runs: newly starting personal conveyance or yard moves
        // records only that event, and only otherwise are off-road changes and the edited duty
        // event recorded; each branch reports just its main record to the listener.
        if (this.personalConveyanceCheckBox.isChecked() && !this.personalConveyance) {
            PersonalUseEvent personalUseEvent = new PersonalUseEvent(getAccount(), VbusMonitor.getLatestData(), eventTime, location);
            this.notifyHistoryChanged(personalUseEvent.createHistory());
        } else if (this.yardMovesCheckBox.isChecked() && !this.yardMoves) {
            YardMovesEvent yardMovesEvent = new YardMovesEvent(getAccount(), VbusMonitor.getLatestData(), eventTime, location);
            this.notifyHistoryChanged(yardMovesEvent.createHistory());
        } else {
            if (this.offRoadCheckBox.isChecked() && !this.offRoad) {
                (new OffRoadEvent(getAccount(), VbusMonitor.getLatestData(), eventTime)).createHistory();
            } else if (!this.offRoadCheckBox.isChecked() && this.offRoad) {
                (new OnRoadEvent(getAccount(), VbusMonitor.getLatestData(), eventTime)).createHistory();
            }

            // The reason is the spinner's text, which can be the placeholder entry when validation
            // did not require a reason.
            EditedEvent editedEvent = new EditedEvent(getAccount(), VbusMonitor.getLatestData(), isDriverEdited, eventType, reasonSpinner.getSelectedItem().toString(), latitude, longitude, location, note, odometerKm, eventTime);
            this.notifyHistoryChanged(editedEvent.createHistory());
        }
    }

    private void notifyEventTypeChanged(EventType eventType) {
        // Listener lookup order is the callback field, then the target fragment, then the
        // activity; when none matches, nothing is notified. The other two notify methods use the
        // same order.
        if (this.callback != null) {
            this.callback.onEventTypeSelected(eventType);
        } else if (this.getTargetFragment() instanceof EventDialogListener) {
            ((EventDialogListener) this.getTargetFragment()).onEventTypeSelected(eventType);
        } else if (this.getActivity() instanceof EventDialogListener) {
            ((EventDialogListener) this.getActivity()).onEventTypeSelected(eventType);
        }
    }

    private void notifyCancelled() {
        if (this.callback != null) {
            this.callback.onDialogDismissed();
        } else if (this.getTargetFragment() instanceof EventDialogListener) {
            ((EventDialogListener) this.getTargetFragment()).onDialogDismissed();
        } else if (this.getActivity() instanceof EventDialogListener) {
            ((EventDialogListener) this.getActivity()).onDialogDismissed();
        }
    }

    private void notifyHistoryChanged(IDriverHistory newRecord) {
        if (this.callback != null) {
            this.callback.onEventUpdated(this.getDialog(), newRecord, this.driverDaily);
        } else if (this.getTargetFragment() instanceof EventDialogListener) {
            ((EventDialogListener) this.getTargetFragment()).onEventUpdated(this.getDialog(), newRecord, this.driverDaily);
        } else if (this.getActivity() instanceof EventDialogListener) {
            ((EventDialogListener) this.getActivity()).onEventUpdated(this.getDialog(), newRecord, this.driverDaily);
        }
    }

    private void saveModifiedEvent() {
        // Copies the stored record and overrides the editable values, then replaces it through the
        // history editor; unlike new events, no listener is notified.
        DriverHistory.Builder buider = new DriverHistory.Builder<>(hosRecord).isDriverEdited(isDriverEdited).editReasonCode(reasonSpinner.getSelectedItem().toString()).eventTime(eventTime).eventType(eventType).note(note).odometerKm(odometerKm).latitude(latitude).longitude(longitude).location(location);
        historyManager.replaceHistory(buider.build());
        Toast.makeText(getActivity(), "Modified Existing Event", Toast.LENGTH_SHORT).show();
    }

    final void makeInactive() {
        historyManager.deactivateHistory(hosRecord);
        Toast.makeText(getActivity(), "Event made inactive!", Toast.LENGTH_SHORT).show();
    }

    final void makeActive() {
        historyManager.reactivateHistory(hosRecord);
        Toast.makeText(getActivity(), "Event made active!", Toast.LENGTH_SHORT).show();
    }

    /**
     * The trimmed text must be read into the fields before validateInput, which checks the note
     * length.
     */
    final void save() {
        location = locationEditText.getText().toString().trim();
        note = noteEditText.getText().toString().trim();
        boolean error = validateInput();
        if (!error) {
            try {
                // The odometer is read in the user's units and converted to kilometres; text that
                // fails to parse, such as an empty box, stores 0.
                odometerKm = VtUtils.toKilometers(Double.parseDouble(odometerEditText.getText().toString()), this.odometerUnits);
            } catch (Exception e) {
                odometerKm = 0.0D;
            }

            if (changeType == EventDialogMode.CREATE_NEW_EVENT) {
                saveNewEvent();
            } else {
                saveModifiedEvent();
            }

            // Dismisses only after a successful save; on a validation error the dialog stays open
            // with an error dialog above it.
            getDialog().dismiss();
        }

    }

    /**
     * Returns true when input is invalid, and shows the matching error message itself.
     */
    private boolean validateInput() {
        boolean error = false;

        // After the negation a reason is required when the event is driver edited or the daily is
        // not today; e.g. a new event for today with unmoved time needs no reason.
        boolean todayCheck = (!isDriverEdited && driverDaily.isToday(getHosAlgorithm()));
        todayCheck = !todayCheck;
        String errorMessage = "";


        // Notes of 1 to 3 characters are rejected, while empty notes and notes of 4 or more pass;
        // e.g. "ok" fails.
        if (!(this.note.length() == 0 || this.note.length() >= 4)) {
            error = true;
            errorMessage = this.getString(this.note.length() == 0 ? ResourceIds.scd_note_error : ResourceIds.scd_note_char_limit_error);
        } else {
            if (!this.showLatLon) {
                // A reason is required outside debug mode only when todayCheck holds, and position
                // 0 is the "No reason selected" placeholder.
                if (!todayCheck || this.reasonSpinner.getSelectedItemPosition() > 0) {
                } else {
                    error = true;
                    errorMessage = this.getString(ResourceIds.scd_reason_error);
                }
            }
        }

        if (error) {
            ErrorDialogFragment.newInstance(errorMessage).show(this.getFragmentManager(), "ErrorDialog");
        }

        return error;
    }

    /**
     * Must run after onStart has assigned neutralButton.
     */
    private void disableFields() {
        this.leftArrowButton.setEnabled(false);
        this.rightArrowButton.setEnabled(false);
        this.eventTimeTextView.setEnabled(false);
        this.eventTypeSpinner.setEnabled(false);
        this.locationEditText.setEnabled(false);
        this.odometerEditText.setEnabled(false);
        this.neutralButton.setEnabled(false);
        this.offRoadCheckBox.setEnabled(false);
        this.personalConveyanceCheckBox.setEnabled(false);
        this.yardMovesCheckBox.setEnabled(false);
    }

    final void showTimePicker() {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        Bundle args = new Bundle();
        // The picker opens on the current hour and minute, and the chosen time is delivered to
        // timeSetListener.
        args.putInt("hour", this.eventTime.getHourOfDay());
        args.putInt("minute", this.eventTime.getMinuteOfHour());
        timePickerFragment.setArguments(args);
        timePickerFragment.setTimeSetListener(this.timeSetListener);
        timePickerFragment.show(this.getFragmentManager(), "Date Picker");
    }

    final void updateTimeDisplay() {
        DateTime nowDt = DateTime.now();
        eventTimeTextView.setText(TimeUtil.formatTime12h(eventTime));
        // A time in the current minute or later today shows 0 mins and disables the right arrow,
        // so the time cannot move past now; e.g. at 14:05 an event at 14:05 today qualifies.
        if (eventTime.getMinuteOfDay() >= nowDt.getMinuteOfDay() && eventTime.toLocalDate().isEqual(LocalDate.now())) {
            durationTextView.setText("0 mins");
            rightArrowButton.setEnabled(false);
        } else {
            rightArrowButton.setEnabled(eventTimeEditable);
            // Duration runs to the next record after the event time, or to now when there is none.
            int eventIndex = HosHistory.findIndexAfter(getHosAlgorithm().getHosList(), eventTime, true);
            IDriverHos nextEvent = null;
            if (eventIndex >= 0) {
                nextEvent = getHosAlgorithm().getHosList().get(eventIndex);
            }

            DateTime nextTime;
            if (nextEvent == null) {
                nextTime = nowDt;
            } else {
                // When the next record is the one being edited, its own end timestamp is used,
                // unless it is the far-future sentinel of an open record, which means now.
                if (nextEvent != hosRecord) {
                    nextTime = nextEvent.getEventTime();
                } else {
                    if (!nextEvent.getEndTimestamp().isEqual(TimeUtil.farFuture)) {
                        nextTime = nextEvent.getEndTimestamp();
                    } else {
                        nextTime = nowDt;
                    }
                }
            }

            // Zero fields are left out; e.g. 08:00 to 10:30 prints "2 hours 30 minutes ".
            PeriodFormatter durationFormat = (new PeriodFormatterBuilder()).appendYears().appendSuffix(" years ").appendMonths().appendSuffix(" months ").appendWeeks().appendSuffix(" weeks ").appendDays().appendSuffix(" days ").appendHours().appendSuffix(" hours ").appendMinutes().appendSuffix(" minutes ").printZeroNever().toFormatter();
            Period duration = new Period(eventTime, nextTime);
            durationTextView.setText(durationFormat.print(duration));
        }

    }

    private void showCertificationReminder() {
        // The reminder is shown only when hasNoRestBreakViolation returns false for the daily's
        // date.
        if (!DriverDailyUtils.hasNoRestBreakViolation(getAccount(), driverDaily.getDate())) {
            MessageDialogFragment
                    .newInstance("Log Certification Reminder",
                            "There are previous logs that were not yet certified.", null, null)
                    .show(getActivity().getFragmentManager(), "LogCertificationReminder");
        }
    }

    private void populateReasonSpinner() {
        List<String> list = getReasonList(getAppContext());
        // The placeholder at index 0 shifts every reason up by one, which validateInput relies on
        // when it checks for a position above 0.
        list.add(0, "No reason selected");
        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), LayoutIds.lesspadding_spinner_item, list);
        reasonSpinner.setAdapter(adapter);
        if (changeType == EventDialogMode.MODIFY_EXITING_EVENT) {
            // A stored reason missing from the list gives index -1 from indexOf.
            int index = list.indexOf(hosRecord.getEditReasonCode());
            reasonSpinner.setSelection(index);
        }

    }

    private void populateEventTypeSpinner(EventType eventType) {
        // Driving is offered only when isDrivingAllowed holds.
        List<EventType> eventTypes = new ArrayList<>(Arrays.asList(availableEventTypes));
        if (!isDrivingAllowed()) {
            eventTypes.remove(EventType.Driving);
        }

        // WaitingAtSite is offered only under the oil-field exception or when it is the type being
        // shown.
        if (!HosRules.isOilFieldException(driverDaily) && eventType != EventType.WaitingAtSite) {
            eventTypes.remove(EventType.WaitingAtSite);
        } else if (!eventTypes.contains(EventType.WaitingAtSite)) {
            eventTypes.add(EventType.WaitingAtSite);
        }

        // The requested type is always appended if filtering left it out, so indexOf below finds
        // it; e.g. editing a PersonalUse record adds PersonalUse after the base types.
        if (!eventTypes.contains(eventType)) {
            eventTypes.add(eventType);
        }

        EventTypeAdapter adapter = new EventTypeAdapter(getActivity(), LayoutIds.lesspadding_spinner_item, android.R.id.text1, eventTypes);
        eventTypeSpinner.setAdapter(adapter);
        int index = eventTypes.indexOf(eventType);
        eventTypeSpinner.setSelection(index);
    }

    boolean isDrivingAllowed() {
        // && binds before ||: background service accounts may always drive, otherwise only an edit
        // of a record earlier than the latest duty record may, so new events can never be Driving.
        return getAccount().isBackgroundServiceAccount() || changeType == EventDialogMode.MODIFY_EXITING_EVENT && hosRecord.getEventTime().isBefore(getHosEngine().getHosAlg().getLastHosDuty().getEventTime());
    }

    /**
     * Each account reason string loses its last character, and either its first character or
     * everything through the first "|"; e.g. "7|Road work;" becomes "Road work".
     */
    private static List<String> getReasonList(Context context) {
        List<String> list = AccountProperties.getEditReasons(context);
        List<String> actualList = new ArrayList();

        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).contains("|")) {
                actualList.add(list.get(i).substring(list.get(i).indexOf("|") + 1, list.get(i).length() - 1));
            } else {
                actualList.add(list.get(i).substring(1, list.get(i).length() - 1));
            }
        }

        return actualList;
    }

}
