/*
 * Shows the driver's remaining drive time, shift duty time and cycle duty time, and optionally the
 * time until a rest break. The values refresh once a minute while the dialog is visible.
 * onCreateDialog inflates the views, and onActivityCreated fills them and starts the timer. On
 * each tick, handleMessage recomputes the values and schedules the next tick. The refresh chain is
 * a single handler message with what 0; it is removed on pause, cancel and dismiss and restarted
 * on resume.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.rule.HosRules;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class ShiftCycleRemainingDialog extends BaseDrivertraqDialog implements DialogInterface.OnClickListener, Handler.Callback {

	private TextView driveTimeLeftTv;
	private LinearLayout untilRestBreakLl;
    private TextView driveTimeTillBreakTv;
    private TextView dutyTimeLeftTv;
    private TextView cycleDutyTimeLeftTv;
    
    /**
     * The handler calls back into handleMessage; every pending refresh is one of its what-0
     * messages.
     */
    private Handler refreshHandler = new Handler(this);
    private static final Duration REFRESH_INTERVAL = Duration.standardSeconds(60);
	
	public static ShiftCycleRemainingDialog newInstance() {

        return new ShiftCycleRemainingDialog();
    }
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Keep the keyboard hidden and resize the window for it
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        // updateStatistics needs the TextViews assigned in onCreateDialog, which has already run
        // by onActivityCreated.
        updateStatistics();
        startRefresh();
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		View root = getActivity().getLayoutInflater().inflate(LayoutIds.dialog_shift_cycle_statistics, null);
	
	    driveTimeLeftTv = (TextView) root.findViewById(ViewIds.shiftDriveTimeLeftInShiftTv);
	    
	    driveTimeTillBreakTv = (TextView) root.findViewById(ViewIds.shiftDriveTimeTillBreakTv);
	    
	    untilRestBreakLl = (LinearLayout) root.findViewById(ViewIds.shiftUntilRestBreakLl);
	    
	    dutyTimeLeftTv = (TextView) root.findViewById(ViewIds.shiftDutyTimeLeftInShift);
	    cycleDutyTimeLeftTv = (TextView) root.findViewById(ViewIds.cycleDutyTimeLeftInCycle);

	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(getResources().getString(ResourceIds.main_hos_shift_cycle_remaining)).setView(root).setPositiveButton(android.R.string.ok, null);

	    return builder.create();
    }
	
	public void updateStatistics(){
		DateTime now = DateTime.now();
		IDriverDaily daily = getHosAlgorithm().getDaily(now);
		// This flag both shows or hides the break row and decides whether the break time is
		// computed at all; when it is false, the break text keeps its previous value but stays
		// hidden.
		boolean showUsaBreak = HosRules.hasCycleTimeRemaining(getHosAlgorithm().getRegion(), daily);

		Duration onDutyHoursRemaining = getHosAlgorithm().calcCycleDutyHours(now, daily).difference;
		Duration onDutyTimeLeftInShift = getHosAlgorithm().calcShiftElapsedHours(now, daily).difference;

		// Each limit caps the one below it. Example: 3h of cycle duty left and 5h of shift duty
		// left shows 3h for shift duty, and with 8h of drive left, drive also shows 3h.
		onDutyTimeLeftInShift = TimeUtil.shorterOf(onDutyHoursRemaining, onDutyTimeLeftInShift);
		// Restrict drive time left by on duty time shift
		Duration shiftDriveTimeLeftInShift = getHosAlgorithm().calcShiftDriveHours(now, daily).difference;
		shiftDriveTimeLeftInShift = TimeUtil.shorterOf(onDutyTimeLeftInShift, shiftDriveTimeLeftInShift);
		
		driveTimeLeftTv.setText(TimeUtil.formatHoursMinutesSeconds(shiftDriveTimeLeftInShift));
		if(showUsaBreak){
			Duration untilUsa30MinuteBreak = getHosAlgorithm().calcUntilUsa30MinuteBreak(now).difference;
			driveTimeTillBreakTv.setText(TimeUtil.formatHoursMinutesSeconds(untilUsa30MinuteBreak));
		}
		
		untilRestBreakLl.setVisibility(showUsaBreak ? View.VISIBLE : View.GONE);
		// Show duty time remaining
		dutyTimeLeftTv.setText(TimeUtil.formatHoursMinutesSeconds(onDutyTimeLeftInShift));
		cycleDutyTimeLeftTv.setText(TimeUtil.formatHoursMinutesSeconds(onDutyHoursRemaining));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		startRefresh();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopRefresh();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		stopRefresh();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		stopRefresh();
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_NEUTRAL){
			dialog.dismiss();
		}
	}
	
	protected void startRefresh() {
		// Clearing pending messages first keeps a single refresh chain, even though both
		// onActivityCreated and onResume call this method.
		refreshHandler.removeMessages(0);
		refreshHandler.sendEmptyMessageDelayed(0, REFRESH_INTERVAL.getMillis());
	}
	
	protected void stopRefresh() {
		// A null token removes every message and callback on this handler, which ends the chain.
		refreshHandler.removeCallbacksAndMessages(null);
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			updateStatistics();

			// The next tick is scheduled after updating, so ticks continue every 60 seconds until
			// stopRefresh runs.
			refreshHandler.sendEmptyMessageDelayed(0, REFRESH_INTERVAL.getMillis());

			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// a plain Handler.
		return false;
	}

}
