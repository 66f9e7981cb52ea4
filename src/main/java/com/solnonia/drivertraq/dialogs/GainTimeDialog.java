package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.service_violation.ViolationReset;
import com.solnonia.vtlib.service_violation.ResetType;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Shows when the driver gains time back from a violation reset. Values are computed once when the
 * dialog is built and are not refreshed while it is open.
 */
public class GainTimeDialog extends BaseDrivertraqDialog implements DialogInterface.OnClickListener {

	public GainTimeDialog() {
	}

	public static GainTimeDialog newInstance() {
		Bundle args = new Bundle();
		GainTimeDialog dialog = new GainTimeDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Resize the window for the soft keyboard and keep the keyboard
		// hidden when the dialog is shown
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		View v = activity.getLayoutInflater().inflate(LayoutIds.dialog_gain_time_at, null);

		// One instant feeds both the reset calculation and the relative day labels, so the two
		// agree.
		DateTime now = DateTime.now();
		ViolationReset violationReset = new ViolationReset(getAccount(), now);
		EventType currentEventType = getHosAlgorithm().getLastHosDuty().getEventType();

		// The parent LinearLayout with the views to hide
		LinearLayout gainTimeParent = (LinearLayout) v.findViewById(ViewIds.gainTimeDetailsLL);

		// The text to display when any of the gain time views are hidden
		TextView gainTimeNaTextView = (TextView) v.findViewById(ViewIds.gainTimeNaMessage);

		// If the driver is on duty or driving no gain time details are shown
		if (currentEventType == EventType.OnDuty || currentEventType == EventType.Driving) {

			// Hide the content and display a message
			gainTimeParent.setVisibility(View.GONE);
			gainTimeNaTextView.setText(getResources().getText(ResourceIds.gain_time_message_on_duty_or_driving));
			gainTimeNaTextView.setVisibility(View.VISIBLE);

		} else {

			// Reached only when the last duty is neither OnDuty nor Driving.
			ResetType type = violationReset.getResetType();

			// If the violation reset is N/A then hide the content and display a message
			if (type == ResetType.NA) {

				// Hide the content and display a message
				gainTimeParent.setVisibility(View.GONE);
				gainTimeNaTextView.setText(getResources().getText(ResourceIds.gain_time_message_na));
				gainTimeNaTextView.setVisibility(View.VISIBLE);

			} else {

				// Show the content
				TextView whichTextView = (TextView) v.findViewById(ViewIds.gainTimeWhichTv);
				TextView whenTextView = (TextView) v.findViewById(ViewIds.gainTimeWhenTv);
				TextView howMuchTextView = (TextView) v.findViewById(ViewIds.gainTimeHowMuchTv);

				whichTextView.setText(violationReset.getResetType().getLabel());

				LocalDate today = now.toLocalDate();

				// Reset dates within one day of today get a relative label. A reset two days
				// ahead, for example, falls through to the full date pattern.
				if (violationReset.getResetTime().toLocalDate().isEqual(today)) {
					whenTextView.setText("Today at " + TimeUtil.formatTime12h(violationReset.getResetTime()));
				} else if (violationReset.getResetTime().toLocalDate().isEqual(today.minusDays(1))) {
					whenTextView.setText("Yesterday at " + TimeUtil.formatTime12h(violationReset.getResetTime()));
				} else if (violationReset.getResetTime().toLocalDate().isEqual(today.plusDays(1))) {
					whenTextView.setText("Tomorrow at " + TimeUtil.formatTime12h(violationReset.getResetTime()));
				} else {
					whenTextView.setText(org.joda.time.format.DateTimeFormat.forPattern("dd-MMM-yy hh:mm a").print(violationReset.getResetTime()));
				}

				howMuchTextView.setText(TimeUtil.formatHoursMinutesSeconds(violationReset.getResetDuration()));
			}
		}

		// Initialize the dialog builder and display the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Gain Time At")
				.setView(v)
				.setPositiveButton(android.R.string.ok, null);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			dialog.dismiss();
		}
	}
}
