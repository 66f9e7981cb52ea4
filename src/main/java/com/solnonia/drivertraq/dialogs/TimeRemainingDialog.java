/*
 * Shows arc gauges for remaining drive, break, shift and cycle time, refreshing them once a second
 * through the CountdownDialog tick. onCreateDialog wires the gauges, decides once whether the
 * break gauge is shown and builds the buttons. onStart attaches the co-driver handler once the
 * dialog's buttons exist, and onTick recomputes every limit from the account's HOS algorithm. The
 * shift and drive gauges are capped by the limits above them, so neither shows more than the cycle
 * allows. A locked instance cannot be cancelled and has no OK button unless debug mode is on.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.solnonia.hoslib.calc.DurationPair;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.rule.HosRules;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.circularprogressbar.ArcProgress;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.util.CountdownDialog;
import com.solnonia.vtlib.util.HosHistory;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Dialog showing the remaining drive, break, shift and cycle time.
 */
public class TimeRemainingDialog extends CountdownDialog {

    /**
     * Read from the arguments in onCreateDialog, so the value survives re-creation of the
     * fragment; the false default applies only until then.
     */
    private boolean lockDialog = false;

    public static TimeRemainingDialog newInstance(boolean lock) {

        Bundle args = new Bundle();
        // Stored in the arguments so the flag is restored when the system re-creates the fragment.
        args.putBoolean("is_lock", lock);

        TimeRemainingDialog fragment = new TimeRemainingDialog();
        fragment.setArguments(args);

        if (lock) {
            // A locked dialog ignores back presses and taps outside it.
            fragment.setCancelable(false);
        }

        return fragment;
    }

    private ArcProgress driveProgress;
    private ArcProgress breakProgress;
    private ArcProgress shiftProgress;
    private ArcProgress cycleProgress;

    /**
     * Decided once at creation. onTick refreshes the break time only when this is true, though it
     * sets the break gauge's state on every tick.
     */
    private boolean breakVisible;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(LayoutIds.dialog_time_remaining_clocks, null);

        lockDialog = getArguments().getBoolean("is_lock");

        /* wire up arc progress views */
        driveProgress = (ArcProgress) view.findViewById(ViewIds.drive_arcprogress);
        breakProgress = (ArcProgress) view.findViewById(ViewIds.break_arcprogress);
        shiftProgress = (ArcProgress) view.findViewById(ViewIds.shift_arcprogress);
        cycleProgress = (ArcProgress) view.findViewById(ViewIds.cycle_arcprogress);

        DateTime now = DateTime.now();
        IDriverDaily today = getHosAlgorithm().getDaily(now);

        /* set visibility for break */
        breakVisible = HosRules.hasCycleTimeRemaining(getHosAlgorithm().getRegion(), today);
        breakProgress.setVisibility(breakVisible ? View.VISIBLE : View.GONE);

        /* update every second */
        setRefreshInterval(Duration.standardSeconds(1));

        /* build dialog */
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The co-driver button appears only when more than one account exists; the null listener
        // here is replaced in onStart.
        if (getApp().getAccounts().size() > 1) {
            builder.setNeutralButton("Access Co-Driver Logs", null);
        }

        // A locked dialog gets no OK button, so it offers no closing button unless debug mode is
        // on.
        if (!lockDialog || AppPreferences.isDebug(getAppContext())) {
            builder.setPositiveButton(android.R.string.ok, null);
        }

        builder.setTitle("Time Remaining");

        AlertDialog dialog = builder.create();
        // Zero view spacing lets the gauge layout fill the dialog's content area without added
        // padding.
        dialog.setView(view, 0, 0, 0, 0);

        return dialog;
    }

    @Override
    public void onStart() {

        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null) {
            // Setting the listener on the button itself replaces the dialog's own click handling,
            // so a tap opens the driver picker without dismissing this dialog; buttons exist only
            // after super.onStart has shown the dialog.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new SwitchDriverClickListener(this));
        }
    }

    @Override
    public void onTick() {

        super.onTick();

        DateTime now = DateTime.now();
        IDriverDaily today = getHosAlgorithm().getDaily(now);

        // Cycle time is the outer limit, so its pair is passed to the cycle gauge unchanged.
        DurationPair untilCycleReset = getHosAlgorithm().calcCycleDutyHours(now, today);
        updateProgress(cycleProgress, untilCycleReset.first, untilCycleReset.difference, "", false);

        DurationPair untilShiftReset = getHosAlgorithm().calcShiftElapsedHours(now, today);
        // Each part of the shift gauge's pair is the shorter of the cycle and shift values; for
        // example, 3 h and 5 h give 3 h.
        updateProgress(shiftProgress,
                TimeUtil.shorterOf(untilCycleReset.first, untilShiftReset.first),
                TimeUtil.shorterOf(untilCycleReset.difference, untilShiftReset.difference),
                "", false);

        DurationPair untilDriveReset = getHosAlgorithm().calcShiftDriveHours(now, today);
        // The drive gauge takes the shortest of all three values, so it never shows more than the
        // shift or cycle gauge.
        updateProgress(driveProgress,
                TimeUtil.shortestOf(untilCycleReset.first, untilShiftReset.first, untilDriveReset.first),
                TimeUtil.shortestOf(untilCycleReset.difference, untilShiftReset.difference, untilDriveReset.difference),
                "", false);

        EventType eventType = getHosEngine().getHosAlg().getLastHosDuty().getEventType();
        // Off duty, sleeper and waiting at site put the break gauge in state 0, any other duty in
        // state 1.
        if (eventType == EventType.OffDuty || eventType == EventType.Sleeper ||
                eventType == EventType.WaitingAtSite) {
            breakProgress.setState(0);
        } else {
            breakProgress.setState(1);
        }

        if (breakVisible) {
            updateBreakTime(now);
        }
    }

    private void updateBreakTime(DateTime now) {

        IDriverHistory lastHosDuty = getHosEngine().getHosAlg().getLastHosDuty();

        // While the last duty counts as break time, the gauge shows the break time left. Otherwise
        // it shows the time until the 30-minute break. In both cases a negative difference is
        // raised to zero before display.
        if (HosHistory.isBreakTime(lastHosDuty)) {

            DurationPair untilSafeDrive = getHosAlgorithm().calcBreakTime(now);
            updateProgress(breakProgress, untilSafeDrive.first,
                    TimeUtil.longerOf(untilSafeDrive.difference, Duration.ZERO),
                    getResources().getString(ResourceIds.apc_break_time_left_bottom_sub_text), false);

        } else {

            DurationPair untilBreakTime = getHosAlgorithm().calcUntilUsa30MinuteBreak(now);
            updateProgress(breakProgress, untilBreakTime.first,
                    TimeUtil.longerOf(untilBreakTime.difference, Duration.ZERO),
                    getResources().getString(ResourceIds.apc_break_time_till_bottom_sub_text), false);
        }
    }
}
