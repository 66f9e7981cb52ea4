/*
 * Shows a driver's hours-of-service tile: driver, truck and trailer, the shortest remaining HOS
 * clock with color coding, a duty-status spinner, and buttons for breaks, inspections, logs,
 * recap, shift/cycle and data transfer. A Handler runs two self-repeating messages: code 1 redraws
 * the whole tile every minute, and code 0 ticks a one-second break countdown while the last duty
 * is a break. Both timers and the HOS engine listener are set up in onResume and torn down in
 * onPause, and any engine change also triggers a redraw. Picking a status in the spinner goes
 * through onDutyStatusChosen, which opens either the uncertify dialog or an edit-event dialog;
 * selectedPosition holds the position last set by code, so only a different pick opens a dialog.
 * Confirmation dialogs report back through onActivityResult, keyed by the request codes given to
 * setTargetFragment.
 */
package com.solnonia.drivertraq.hos_tile;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.drivertraq.codec.EventTypeAdapter;
import com.solnonia.drivertraq.dialogs.EditEventDialog;
import com.solnonia.drivertraq.dialogs.EventDialogListener;
import com.solnonia.drivertraq.dialogs.HosRecapDialog;
import com.solnonia.drivertraq.dialogs.ShiftCycleRemainingDialog;
import com.solnonia.drivertraq.dialogs.SwitchTruckDialog;
import com.solnonia.drivertraq.dialogs.DialogActionType;
import com.solnonia.drivertraq.dialogs.TimeRemainingDialog;
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog;
import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.drivertraq.elddatatransfer.TransferDataActivity;
import com.solnonia.drivertraq.form.SelectFormTypeActivity;
import com.solnonia.drivertraq.switchtruck.EquipmentActivity;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IHosEngineChangedListener;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.rule.HosRules;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.ColorIds;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.event.BreakEvent;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.AccountProperties;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.HosHistory;
import com.solnonia.vtlib.util.InspectionHelper;
import com.solnonia.vtlib.util.SnackbarBuilder;
import com.solnonia.vtlib.util.UserLookup;
import com.solnonia.vtlib.util.VersionUtils;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

/**
 * One instance serves as the Handler callback for its own timers, the click listener for every
 * button and tappable layout, the spinner's item listener, and the target of the edit-event dialog
 * and HOS engine callbacks.
 */
public class DriverHosTileFragment extends AccountFragment implements Handler.Callback, View.OnClickListener, AdapterView.OnItemSelectedListener, EventDialogListener, IHosEngineChangedListener {

    /**
     * Delays for the break countdown (message 0) and the display refresh (message 1);
     * handleMessage re-sends each message with the same delay.
     */
    private static final Duration ONE_SECOND_INTERVAL = Duration.standardSeconds(1);
    private static final Duration ONE_MINUTE_INTERVAL = Duration.standardSeconds(60);
    /**
     * Used as the fragment tag when showing the start- and end-break confirmation dialogs.
     */
    private final String logTag = this.getClass().getSimpleName();
    // View Images
    private ImageView dutyStatusIcon;
    // Assets
    private EventTypeAdapter dutyStatusAdapter;
    /**
     * Spinner entries in display order, filled once in onCreate and handed to the adapter in
     * setupDutyHistorySpinner.
     */
    private List<EventType> eventTypes = new ArrayList<>();
    /**
     * Built with this fragment as its Callback and no explicit Looper, so messages run on the
     * looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler(this);
    // Buttons
    private Button driverOptionsButton;
    private Button endBreakButton;
    private Button startBreakButton;
    /**
     * Package-private so PreTripInspectionClickListener can click it from the pre-trip snackbar.
     */
    Button vehicleInspectionButton;
    private Button viewLogsButton;
    private Button recapButton;
    private Button shiftCycleButton;
    private Button transferDataButton;
    // ViewGroups
    private LinearLayout dutyHistoryLayout;
    private LinearLayout timeRemainingLayout;
    private Spinner dutyHistorySpinner;
    // TextView
    private TextView driverNameView;
    private TextView timeConstraintView;
    private TextView timeRemainingView;
    private TextView trailerIdView;
    private TextView truckIdView;
    // Other
    private CoordinatorLayout snackbarContainer;
    /**
     * Position of the status last set by code or chosen by the user; onItemSelected opens a dialog
     * only when the new position differs, and -1 means nothing has been recorded yet.
     */
    private int selectedPosition = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A retained instance is not recreated on configuration changes, so onCreate does not run
        // again and eventTypes is not filled twice, while onCreateView still rebuilds the views
        // and adapter.
        setRetainInstance(true);
        VersionUtils.applyTheme(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order added here is the spinner order: OffDuty, Sleeper, Driving when present, then
        // OnDuty last.
        eventTypes.add(EventType.OffDuty);
        eventTypes.add(EventType.Sleeper);
        // Driving is offered as a manual choice only for background service accounts.
        if (getAccount().isBackgroundServiceAccount()) eventTypes.add(EventType.Driving);
        eventTypes.add(EventType.OnDuty);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_drivertraq_main_hos_tile, container, false);

        snackbarContainer = view.findViewById(ViewIds.snackbarPosition);
        driverNameView = view.findViewById(ViewIds.driverNameTV);
        timeRemainingLayout = view.findViewById(ViewIds.timeRemainingELL);
        dutyHistorySpinner = view.findViewById(ViewIds.dutyHistorySp);
        trailerIdView = view.findViewById(ViewIds.trailerIdTV);
        timeRemainingView = view.findViewById(ViewIds.timeRemainingTV);
        timeConstraintView = view.findViewById(ViewIds.timeConstraintTV);
        truckIdView = view.findViewById(ViewIds.truckIdTV);
        driverOptionsButton = view.findViewById(ViewIds.driverOptionsBtn);
        dutyHistoryLayout = view.findViewById(ViewIds.dutyHistoryLL);
        dutyStatusIcon = view.findViewById(ViewIds.dutyStatusIconIV);
        endBreakButton = view.findViewById(ViewIds.endBreakBtn);
        vehicleInspectionButton = view.findViewById(ViewIds.vehicleInspectionBtn);
        viewLogsButton = view.findViewById(ViewIds.viewLogsBtn);
        recapButton = view.findViewById(ViewIds.recapBtn);
        shiftCycleButton = view.findViewById(ViewIds.shiftCycleBtn);
        startBreakButton = view.findViewById(ViewIds.startBreakBtn);
        transferDataButton = view.findViewById(ViewIds.transferDataBtn);

        // Must run after dutyHistorySpinner is looked up and before onResume, because
        // refreshDisplay reads dutyStatusAdapter.
        setupDutyHistorySpinner();

        driverOptionsButton.setOnClickListener(this);
        dutyHistoryLayout.setOnClickListener(this);
        timeRemainingLayout.setOnClickListener(this);
        endBreakButton.setOnClickListener(this);
        recapButton.setOnClickListener(this);
        startBreakButton.setOnClickListener(this);
        transferDataButton.setOnClickListener(this);
        viewLogsButton.setOnClickListener(this);
        vehicleInspectionButton.setOnClickListener(this);
        shiftCycleButton.setOnClickListener(this);

        // The shift/cycle button is hidden entirely, not just disabled, when the account property
        // turns it off.
        shiftCycleButton.setVisibility(AccountProperties.isShiftCycleButtonsShown(getActivity()) ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the minute refresh (and the break countdown if a break is already running),
        // registers for engine changes, and then draws at once instead of waiting for the first
        // minute tick.
        scheduleRefresh();
        getHosEngine().addOnHosEngineChangedListener(this);
        refreshDisplay();
        showSelectVehicleDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears both timer messages so no refresh or countdown runs while the fragment is paused.
        cancelAllUpdates();
        getHosEngine().removeOnHistoryChangedListener(this);
    }

    private void updateButtonsEnabled() {
        // Users who are not driver users get a read-only tile: every control is disabled.
        boolean b = UserLookup.isDriverUser(getUserPreferences());
        driverOptionsButton.setEnabled(b);
        dutyHistoryLayout.setEnabled(b);
        timeRemainingLayout.setEnabled(b);
        endBreakButton.setEnabled(b);
        dutyHistorySpinner.setEnabled(b);
        recapButton.setEnabled(b);
        shiftCycleButton.setEnabled(b);
        startBreakButton.setEnabled(b);
        transferDataButton.setEnabled(b);
        vehicleInspectionButton.setEnabled(b);
        viewLogsButton.setEnabled(b);
    }

    // region handler
    private void scheduleRefresh() {
        // Removing first keeps repeated onResume calls from stacking a second one-minute refresh
        // chain.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, ONE_MINUTE_INTERVAL.getMillis());

        // Resumes the countdown when the fragment comes back during a break that is still running.
        if (HosHistory.isBreakTime(getHosAlgorithm().getLastHosDuty())) {
            scheduleBreakTimer();
        }
    }

    private void cancelAllUpdates() {
        // A null token removes every pending message and callback, so both message 0 and message 1
        // are dropped.
        handler.removeCallbacksAndMessages(null);
    }

    private void scheduleBreakTimer() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, ONE_SECOND_INTERVAL.getMillis());
    }

    private void cancelBreakTimer() {
        handler.removeMessages(0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                // The next tick is queued before the work, so the chain keeps going; when
                // onBreakTimerTick calls cancelBreakTimer it removes this newly queued message and
                // the countdown stops.
                handler.sendEmptyMessageDelayed(0, ONE_SECOND_INTERVAL.getMillis());
                onBreakTimerTick();
                break;
            }

            case 1: {
                handler.sendEmptyMessageDelayed(1, ONE_MINUTE_INTERVAL.getMillis());
                refreshDisplay();
                break;
            }
        }

        return false;
    }
    // endregion

    // region on activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match setTargetFragment: 1 is the end-break dialog, 2 the vehicle
        // selection dialog, 3 the start-break dialog; code 0 from the edit-event dialog falls to
        // default.
        switch (requestCode) {
            // Driver confirmed ending the break.
            case 1:
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    // A null status opens the edit-event dialog with no preset status, or the
                    // uncertify dialog if today's log is certified.
                    onDutyStatusChosen(null);
                    cancelBreakTimer();
                    updateBreakButtons(DateTime.now());
                }
                break;
            // Result of the SwitchTruckDialog.
            case 2:
                if (resultCode == DialogInterface.BUTTON_NEUTRAL) {
                    startActivity(new Intent(getActivity(), EquipmentActivity.class));
                }
                break;
            // Driver selected to start a break
            case 3:
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    // Records the break as a history event using the latest vehicle bus data, then
                    // starts the one-second countdown that drives the end-break button text.
                    new BreakEvent(getAccount(), VbusMonitor.getLatestData()).createHistory();
                    Toast.makeText(getActivity(), "Break-Time has started. ",
                            Toast.LENGTH_LONG).show();
                    scheduleBreakTimer();
                }
                break;
            default:
                break;
        }
    }
    // endregion

    // region display refresh
    private void refreshDisplay() {
        DateTime now = DateTime.now();

        // Every value shown below comes from this single daily record and the same now, so the
        // clocks and labels agree with each other.
        IDriverDaily driverDaily = getHosAlgorithm().getDaily(now);

        boolean isDriver = UserLookup.isDriverUser(getUserPreferences());
        // Non-driver users see their own full name, and "N/A" for the truck and trailer, instead
        // of the daily record's values.
        String driverName = isDriver ? driverDaily.getDriverName() : UserLookup.getUserFullName(getUserPreferences());
        String vehicleId = isDriver ? driverDaily.getVehicleId() : "N/A";
        String trailerId = isDriver ? driverDaily.getTrailerId() : "N/A";

        truckIdView.setText(vehicleId);
        trailerIdView.setText(trailerId);
        driverNameView.setText(driverName);

        // Reads the raw duty type from the engine's algorithm; the override below turns personal
        // conveyance and yard moves into the statuses the spinner holds.
        EventType endedDutyStatus = getHosEngine().getHosAlg().getLastHosDuty().getEventType();
        EventType activeDutyStatus = applyPersonalConveyanceOverride(endedDutyStatus);

        // Populate Times
        updateTimeRemaining(now, driverDaily, activeDutyStatus);

        // Runs after updateTimeRemaining because it may add or remove WaitingAtSite from the
        // spinner before selecting the current status.
        syncDutyHistorySelection(driverDaily, activeDutyStatus);

        updateBreakButtons(now);
        updateButtonsEnabled();
    }

    // Personal Conveyance is shown as Off Duty and Yard Moves as On Duty.
    private EventType applyPersonalConveyanceOverride(EventType dutyStatus) {
        IHosAlgorithm hosAlg = getHosEngine().getHosAlg();
        // Personal conveyance is tested first, so it wins if both flags are set on the last
        // record.
        boolean isPersonalConveyance = hosAlg.getLastHos().isPersonalConveyance();
        boolean isYardMoves = hosAlg.getLastHos().isYardMoves();

        if (isPersonalConveyance) {
            dutyStatus = EventType.OffDuty;
        } else if (isYardMoves) {
            dutyStatus = EventType.OnDuty;
        }

        return dutyStatus;
    }

    private void updateTimeRemaining(DateTime dateTime, IDriverDaily driverDaily, EventType dutyStatus) {
        // Thresholds checked in order. Under 1h is red, under 3h is amber, and anything shorter
        // than hundredThousandDays is green. For example, 2h30m left gives amber.
        final Duration[] MINIMUMS = {
                Duration.standardHours(1),
                Duration.standardHours(3),
                TimeUtil.hundredThousandDays
        };

        // CLOCK_COLORS[i] and BACKGROUND_DRAWABLES[i] pair with MINIMUMS[i], so the three arrays
        // must keep the same length and order.
        final int[] CLOCK_COLORS = {
                ColorIds.time_remaining_material_red,
                ColorIds.time_remaining_material_amber,
                ColorIds.time_remaining_material_green

        };

        final int[] BACKGROUND_DRAWABLES = {
                DrawableIds.stateful_time_remaining_red,
                DrawableIds.stateful_time_remaining_amber,
                DrawableIds.stateful_time_remaining_green
        };

        // Indexes 0 to 3 match the four clocks passed to shortestOf and the order of the equality
        // tests below.
        final String[] TIME_CONSTRAINT_AND_DURATION_LABEL = {
                "Drive Time Until Break",
                "Drive Time In Shift",
                "Duty Time In Shift",
                "Duty Time In Cycle"
        };

        // Stays at hundredThousandDays when there is no cycle time, so the break clock can never be the
        // shortest.
        Duration timeUntilBreakout = TimeUtil.hundredThousandDays;

        // Whether the 30-minute break clock applies is decided by the rules for the algorithm's
        // region and the daily record.
        if (HosRules.hasCycleTimeRemaining(getHosAlgorithm().getRegion(), driverDaily)) {
            timeUntilBreakout = getHosAlgorithm().calcUntilUsa30MinuteBreak(dateTime).difference;
        }
        Duration timeUntilInshiftDrive = getHosAlgorithm().calcShiftDriveHours(dateTime, driverDaily).difference;
        Duration timeUntilInshiftDuty = getHosAlgorithm().calcShiftElapsedHours(dateTime, driverDaily).difference;
        Duration timeUntilDutyCycle = getHosAlgorithm().calcCycleDutyHours(dateTime, driverDaily).difference;

        // The tile shows only the tightest limit; the other clocks are still used to pick the
        // label.
        Duration difference = TimeUtil.shortestOf(
                timeUntilBreakout,
                timeUntilInshiftDrive,
                timeUntilInshiftDuty,
                timeUntilDutyCycle);

        // Clocks are compared in order, so on a tie the earlier label wins. Example: break 45m,
        // shift drive 2h, shift duty 6h, cycle 30h gives 45m and "Drive Time Until Break", and 45m
        // is under 1h, so red.
        String timeConstraint = difference.isEqual(timeUntilBreakout) ?
                TIME_CONSTRAINT_AND_DURATION_LABEL[0] :
                difference.isEqual(timeUntilInshiftDrive) ?
                        TIME_CONSTRAINT_AND_DURATION_LABEL[1] :
                        difference.isEqual(timeUntilInshiftDuty) ?
                                TIME_CONSTRAINT_AND_DURATION_LABEL[2] :
                                TIME_CONSTRAINT_AND_DURATION_LABEL[3];

        // Default colors, used when no threshold matches because the shortest clock equals
        // hundredThousandDays.
        int clockColorPosition = ColorIds.time_remaining_material_green;
        int backgroundDrawablePosition = DrawableIds.stateful_time_remaining_green;
        int visibility = View.VISIBLE;

        // Sleeper is tested on its own, beside isOffDutyType.
        boolean isOffOrSleeper = dutyStatus.isOffDutyType() || dutyStatus == EventType.Sleeper;

        // For off duty, sleeper or waiting at site the clock is stopped: gray background, zero
        // shown, and the label hidden with INVISIBLE so it keeps its layout space.
        if (isOffOrSleeper || dutyStatus == EventType.WaitingAtSite) {
            clockColorPosition = ColorIds.time_remaining_material_stopped;
            backgroundDrawablePosition = DrawableIds.stateful_time_remaining_gray;
            difference = Duration.ZERO;
            visibility = View.INVISIBLE;
        } else {
            // The first threshold the remaining time is shorter than sets the colors; if none
            // matches, the green defaults stay.
            for (int i = 0; i < MINIMUMS.length; i++) {
                if (difference.isShorterThan(MINIMUMS[i])) {
                    backgroundDrawablePosition = BACKGROUND_DRAWABLES[i];
                    clockColorPosition = CLOCK_COLORS[i];
                    break;
                }
            }
        }

        int clockColor = ContextCompat.getColor(getAppContext(), clockColorPosition);
        timeRemainingView.setText(TimeUtil.formatHoursMinutesSeconds(difference));
        timeConstraintView.setText(timeConstraint);
        timeConstraintView.setVisibility(visibility);
        timeRemainingLayout.setBackgroundResource(backgroundDrawablePosition);

        // When the clock is stopped the icon gets the duty_status_stopped color instead of the
        // stopped clock color; otherwise it is tinted with the clock color.
        if (clockColorPosition == ColorIds.time_remaining_material_stopped) {
            int grey = ContextCompat.getColor(getAppContext(), ColorIds.duty_status_stopped);
            dutyStatusIcon.setColorFilter(grey, PorterDuff.Mode.MULTIPLY);
        } else {
            dutyStatusIcon.setColorFilter(clockColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    private void onBreakTimerTick() {
        // Truncating to a whole second keeps the countdown from showing fractional drift between
        // ticks.
        DateTime now = TimeUtil.truncateToSecond(DateTime.now());

        updateBreakButtons(now);

        Duration breakTimeDuration = getHosAlgorithm().calcBreakTime(now).difference;
        IDriverHos lastDuty = getHosAlgorithm().getLastHosDuty();

        // The countdown stops when no break time is left or when the last duty is no longer a
        // break, for example after it was ended elsewhere.
        if (!breakTimeDuration.isLongerThan(Duration.ZERO) || !HosHistory.isBreakTime(lastDuty)) {
            // Lets the algorithm account for the elapsed time before the timer is cancelled.
            getHosAlgorithm().updateWhenTimeAdvances(now);
            cancelBreakTimer();
        }
    }

    private void updateBreakButtons(DateTime now) {
        Duration breakTimeDuration = getHosAlgorithm().calcBreakTime(now).difference;
        EventType activeDutyStatus = getHosAlgorithm().getLastHosDuty().getEventType();

        // Both buttons are reset to the not-on-break layout on each call, and the branches below
        // change only what differs.
        startBreakButton.setVisibility(View.VISIBLE);
        endBreakButton.setVisibility(View.GONE);

        if (HosHistory.isBreakTime(getHosAlgorithm().getLastHosDuty())) {
            // The end-break button shows the "can legally end break" text and, on a second line,
            // the break time left as minutes and seconds.
            String breakTime = getResources().getString(ResourceIds.main_hos_can_legally_end_break) + "\n" + TimeUtil.formatMinutesSeconds(breakTimeDuration);
            endBreakButton.setText(breakTime);
            endBreakButton.setVisibility(View.VISIBLE);
            startBreakButton.setVisibility(View.GONE);
        } else if (activeDutyStatus == EventType.OffDuty || activeDutyStatus == EventType.Sleeper || activeDutyStatus == EventType.WaitingAtSite) {
            startBreakButton.setEnabled(false);
        } else {
            startBreakButton.setEnabled(true);
        }
    }
    // endregion

    @Override
    public void onClick(View v) {
        // Taps the throttle reports as a double click are ignored, so one tap cannot open two
        // dialogs or activities.
        if (ClickThrottle.isDoubleClick()) {
            return;
        }

        int id = v.getId();

        // Counts only when the activity is MainActivityDrawer; any other activity leaves this
        // false.
        boolean isManualRequested =
                (getActivity() instanceof MainActivityDrawer) &&
                        ((MainActivityDrawer) getActivity()).onManualRequested();

        // Tapping the duty area opens the spinner's dropdown unless the drawer activity's
        // onManualRequested returns true.
        if (id == ViewIds.dutyHistoryLL && !isManualRequested) {
            dutyHistorySpinner.performClick();
        } else if (id == ViewIds.driverOptionsBtn) {
            startActivity(new Intent(getActivity(), DriverOptionActivity.class));
        } else if (id == ViewIds.endBreakBtn) {
            String endBreakText;
            // Break time still left selects the warning that the 30-minute break is not complete.
            if (getHosAlgorithm().calcBreakTime(DateTime.now()).difference.isLongerThan(Duration.ZERO)) {
                endBreakText = "30 minute break not yet completed.\nAre you sure you want to end your break?";
            } else {
                endBreakText = "Are you sure you want to end your break?";
            }

            ButtonDialogFragment endBreakDialog = ButtonDialogFragment.newInstance("End Break", endBreakText, "YES", "NO", null);
            // Request code 1 sends the answer to the end-break branch of onActivityResult.
            endBreakDialog.setTargetFragment(this, 1);
            endBreakDialog.show(getFragmentManager(), logTag);
        } else if (id == ViewIds.viewLogsBtn) {
            // Viewing logs is delegated to the drawer activity; with any other activity the tap
            // does nothing.
            if (getActivity() instanceof MainActivityDrawer) {
                ((MainActivityDrawer) getActivity()).onScanRequested();
            }
        } else if (id == ViewIds.vehicleInspectionBtn) {
            // A certified log for today must be uncertified before a new inspection form is
            // started.
            if (getHosAlgorithm().getDaily(DateTime.now()).isCertified()) {
                showConfirmUncertifyDialog();
            } else {
                startActivity(new Intent(getActivity(), SelectFormTypeActivity.class));
            }
        } else if (id == ViewIds.recapBtn) {
            HosRecapDialog.newInstance().show(getActivity().getFragmentManager(), "HosRecapDialog");
        } else if (id == ViewIds.shiftCycleBtn) {
            ShiftCycleRemainingDialog.newInstance().show(getActivity().getFragmentManager(), "ShiftCycleRemainingDialog");
        } else if (id == ViewIds.startBreakBtn) {
            VbusMonitor.getLatestData().getVehicleSpeedKph();
            String message = "Are you sure you want to start your break?";
            ButtonDialogFragment startBreakDialog = ButtonDialogFragment.newInstance("Start Break", message, "YES", "NO", null);
            // Request code 3 sends the answer to the start-break branch of onActivityResult.
            startBreakDialog.setTargetFragment(this, 3);
            startBreakDialog.show(getFragmentManager(), logTag);
        } else if (id == ViewIds.timeRemainingELL) {
            TimeRemainingDialog
                    .newInstance(false)
                    .show(getActivity().getFragmentManager(), "TimeRemainingClocks");
        } else if (id == ViewIds.transferDataBtn) {
            startActivity(new Intent(getActivity(), TransferDataActivity.class));

        }
    }

    private void syncDutyHistorySelection(IDriverDaily driverDaily, EventType eventType) {
        // WaitingAtSite is offered only under the oil field exception or while it is the current
        // status, and it is added just once.
        if ((HosRules.isOilFieldException(driverDaily) || eventType == EventType.WaitingAtSite)) {
            if (dutyStatusAdapter.getPosition(EventType.WaitingAtSite) < 0) {
                dutyStatusAdapter.add(EventType.WaitingAtSite);
            }
        } else {
            dutyStatusAdapter.remove(EventType.WaitingAtSite);
        }

        // Set selection to current status without triggering selection listener.
        int newPosition = dutyStatusAdapter.getPosition(eventType);

        // While the edit-event dialog is open, the spinner is not moved, so the status the user
        // picked stays visible.
        boolean isTagDialog = getActivity().getFragmentManager().findFragmentByTag("HistoryChangeDialog") != null;

        // selectedPosition is set before setSelection so onItemSelected sees the same position and
        // does not open a dialog.
        if (!isTagDialog) {
            selectedPosition = newPosition;
            dutyHistorySpinner.setSelection(newPosition, false);
        }

        // The listener is attached after the code-driven selection, on every refresh.
        dutyHistorySpinner.setOnItemSelectedListener(this);

        // Redraws the spinner rows after WaitingAtSite may have been added or removed.
        dutyStatusAdapter.notifyDataSetChanged();
    }

    private void setupDutyHistorySpinner() {
        dutyStatusAdapter = new EventTypeAdapter(getActivity(), LayoutIds.driver_history_spinner_squares_row, ViewIds.driverStatus, eventTypes);
        dutyStatusAdapter.setDropDownViewResource(LayoutIds.driver_history_spinner_dropdown_row);
        dutyHistorySpinner.setAdapter(dutyStatusAdapter);
        // this centers the text inside the spinner
        dutyHistorySpinner.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    private void onDutyStatusChosen(EventType dutyStatus) {
        // Today is taken in the algorithm's own date terms, not the device's local date.
        LocalDate today = getHosAlgorithm().toLocalDate(DateTime.now());

        // A certified day blocks changes; the driver is offered uncertification instead of the
        // edit dialog.
        if (getHosAlgorithm().getDaily(today).isCertified()) {
            showConfirmUncertifyDialog();
        } else {
            showHistoryChangeDialog(today, dutyStatus);
        }
    }

    private void showHistoryChangeDialog(LocalDate eventDate, EventType initialDutyStatus) {
        EditEventDialog changeDialog = EditEventDialog.newInstanceForNewEvent(eventDate, initialDutyStatus);
        // Request code 0 has no branch in onActivityResult; the dialog's results arrive through
        // the EventDialogListener callbacks.
        changeDialog.setTargetFragment(this, 0);
        changeDialog.show(getActivity().getFragmentManager(), "HistoryChangeDialog");
    }

    private void showConfirmUncertifyDialog() {
        // Uses the same algorithm-based date for today as onDutyStatusChosen.
        UncertifyLogDialog.newInstance(getHosAlgorithm().toLocalDate(DateTime.now())).show(getActivity().getFragmentManager(), "ConfirmUncertifyDialog");
    }

    private void showSelectVehicleDialog() {
        // A dialog already shown under this tag stops onResume from stacking a second one.
        Fragment selectVehicleFrag = getFragmentManager().findFragmentByTag("selectVehicleTag");

        boolean isDriverUser = UserLookup.isDriverUser(getUserPreferences());

        // The prompt appears only for a driver user with driver logs shown, no assigned vehicle
        // and no dialog already showing.
        if (isDriverUser && getUserPreferences().showDriverLogs() && new AssetManager(getAccount()).getVehicle() == null && selectVehicleFrag == null) {
            SwitchTruckDialog switchTruckDialog = SwitchTruckDialog.newInstance(true, null, true, DialogActionType.SELECT);
            switchTruckDialog.setTargetFragment(this, 2);
            // Not cancelable, so the driver must answer it; the neutral button opens
            // EquipmentActivity through request code 2.
            switchTruckDialog.setCancelable(false);
            switchTruckDialog.show(getFragmentManager(), "selectVehicleTag");
        }
    }


    // region interface overrides
    @Override
    public void onHosEngineChanged(IHosAlgorithm hosAlgorithm) {
        // Any engine change redraws the whole tile right away instead of waiting for the minute
        // tick.
        refreshDisplay();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        EventType chosenDutyStatus = dutyStatusAdapter.getItem(i);

        // Code-driven selections set selectedPosition first and so are skipped; e.g. the spinner
        // on OffDuty at 0 and the user picking OnDuty opens the dialog preset to OnDuty.
        if (selectedPosition != i) {
            onDutyStatusChosen(chosenDutyStatus);
            selectedPosition = i;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    // Shows snackbars for a missing pre-trip inspection and for logging out.
    @Override
    public void onEventUpdated(Dialog dialog, IDriverHistory newEvent, IDriverDaily after) {
        // Pre-trip presence is checked in the daily record after the edit, so an inspection in the
        // same day counts.
        boolean b = InspectionHelper.hasInspectionOfTripType(getUserPreferences(), after, Inspection.TripType.PRE_TRIP);
        IDriverHistory previousDuty = getHosAlgorithm().getLastHosDuty();

        // Switching to driving without a pre-trip inspection shows a snackbar whose Inspect action
        // clicks the vehicle inspection button.
        if (newEvent.getEventType() == EventType.Driving && !b) {
            String inspectionAlertString = getString(ResourceIds.ins_pre_trip_alert);

            new SnackbarBuilder(getActivity(), snackbarContainer, inspectionAlertString)
                    .setAction("Inspect", new PreTripInspectionClickListener(this))
                    .show();
        }

        // The logout hint shows only when the new event is later than the last duty, is off duty,
        // and is not a break.
        if (previousDuty.getEventTime().isBefore(newEvent.getEventTime()) && newEvent.getEventType() == EventType.OffDuty && !HosHistory.isBreakTime(newEvent)) {
            new SnackbarBuilder(getActivity(), snackbarContainer, "Logout if shift is completed").show();
        }
    }

    // Resets the duty status spinner to the current duty status.
    @Override
    public void onDialogDismissed() {
        // Runs the same override as refreshDisplay so the spinner matches the tile.
        EventType eventType = applyPersonalConveyanceOverride(getHosAlgorithm().getLastHosDuty().getEventType());
        selectedPosition = dutyStatusAdapter.getPosition(eventType);
        dutyHistorySpinner.setSelection(selectedPosition, false);
    }

    // Shows the given duty status in the spinner.
    @Override
    public void onEventTypeSelected(EventType dutyStatus) {
        // Records the position before selecting so onItemSelected does not treat this as a new
        // choice and open another dialog.
        int position = dutyStatusAdapter.getPosition(dutyStatus);
        selectedPosition = position;
        dutyHistorySpinner.setSelection(selectedPosition, false);
    }
    // endregion
}
