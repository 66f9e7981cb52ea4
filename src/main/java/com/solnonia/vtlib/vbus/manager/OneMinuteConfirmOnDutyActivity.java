/*
 * Asks a stationary driver whether to go on duty not driving. Yes records a DriverOnDutyEvent,
 * Cancel records nothing, and a local "KILL_CONFIRM_ON_DUTY_DIALOG" broadcast closes the prompt.
 * If no answer comes within a minute, a handler that polls once a second calls goOnDutyAuto, which
 * records an OnDutyEvent only when the last known duty is not already OnDuty, and then finishes.
 * The deadline is saved in the instance state so that recreating the activity does not restart the
 * minute.
 */
package com.solnonia.vtlib.vbus.manager;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.event.OnDutyEvent;
import com.solnonia.vtlib.event.DriverOnDutyEvent;
import com.solnonia.vtlib.util.VtBaseActivity;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import org.joda.time.DateTime;

public class OneMinuteConfirmOnDutyActivity extends VtBaseActivity implements Handler.Callback
{
	private static final String TAG = OneMinuteConfirmOnDutyActivity.class.getSimpleName();

	private Dialog dialog;
	private Handler handler = new Handler(this);
	/**
	 * Wall-clock deadline in epoch milliseconds; for example, a prompt created at 10:00:00.000
	 * gets 10:01:00.000.
	 */
	private long autoDismissTime;
	private BroadcastReceiver killReceiver = new OneMinuteConfirmReceiver(this);

	public OneMinuteConfirmOnDutyActivity()
	{
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A restored deadline is kept, so a prompt recreated after 40 seconds has 20 seconds left.
		if (savedInstanceState != null)
		{
			autoDismissTime = savedInstanceState.getLong("AUTO_DISMISS_TIME");
		}
		else
		{
			Log.i(TAG, "launchOneMinuteGoOnDutyTimer: " + DateTime.now().toString("hh:mm:ss"));
			autoDismissTime = DateTime.now().plusMinutes(1).getMillis();
		}

		// Registered in onCreate and unregistered in onDestroy, so the broadcast closes the prompt
		// even while it is paused or stopped.
		android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(killReceiver, new IntentFilter("KILL_CONFIRM_ON_DUTY_DIALOG"));
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle("Vehicle Stationary").setMessage("Do you want to go on-duty not driving?")
				.setCancelable(false).setPositiveButton("Yes", new OneMinuteConfirmYesListener(this))
				.setNegativeButton("Cancel", new OneMinuteConfirmCancelListener(this)).create();

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Polling runs only while the activity is resumed; after a pause, the deadline is checked
		// again one second after resuming.
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// A null token removes every pending poll message for this handler.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// onStart builds a fresh dialog each time, so the old one is dismissed here.
		dialog.dismiss();
	}

	@Override
	protected void onDestroy()
	{
		android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putLong("AUTO_DISMISS_TIME", autoDismissTime);
	}

	/**
	 * Called by the Yes button. It records a DriverOnDutyEvent without checking the last duty status.
	 */
	final void goOnDuty()
	{
		Log.i(TAG, "Go OnDuty: " + DateTime.now().toString("hh:mm:ss"));

		new DriverOnDutyEvent(getAccount(), VbusMonitor.getLatestData()).createHistory();
	}

	private void goOnDutyAuto()
	{
		Log.i(TAG, "goOnDutyAuto: " + DateTime.now().toString("hh:mm:ss"));

		IDriverHistory lastDuty = getHosAlgorithm().getLastHosDuty();
		// With no duty history, or when the last duty is already OnDuty, nothing is recorded.
		if (lastDuty != null && lastDuty.getEventType() != EventType.OnDuty)
		{
			new OnDutyEvent(getAccount(), VbusMonitor.getLatestData()).createHistory();
		}
	}

	// Polled once a second; goes on duty automatically once the timeout has passed.
	@Override
	public boolean handleMessage(Message message)
	{
		// The check is strictly later than the deadline, so the poll that first lands past it
		// triggers the automatic change.
		if (DateTime.now().getMillis() > autoDismissTime)
		{
			Log.i(TAG, "1 Minute OnDuty Timer: " + DateTime.now().toString("hh:mm:ss"));
			goOnDutyAuto();
			finish();
		}

		handler.sendEmptyMessageDelayed(0, 1000);
		return true;
	}
}
