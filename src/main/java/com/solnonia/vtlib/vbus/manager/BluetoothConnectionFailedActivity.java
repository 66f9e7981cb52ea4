/*
 * Shows a warning dialog that cannot be cancelled, saying the Bluetooth connection failed. Its
 * Cancel button finishes the activity, and so does a local "KILL_CONNECTION_FAILED_ACTIVITY"
 * broadcast that arrives while the activity is resumed.
 */
package com.solnonia.vtlib.vbus.manager;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public class BluetoothConnectionFailedActivity extends android.support.v7.app.AppCompatActivity
{
	private Dialog warningDialog;
	private BroadcastReceiver connectionReceiver = new BluetoothConnectionFailedReceiver(this);

	public BluetoothConnectionFailedActivity() { }

	@Override
	protected void onStart()
	{
		super.onStart();
		// A new dialog is built on every start and dismissed on stop, so one is shown per visible
		// period.
		warningDialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle("Warning").setMessage("The Bluetooth connection failed.  " + "Attempting to reconnect.")
				.setPositiveButton("Cancel", new BluetoothConnectionFailedDismissListener(this)).create();

		warningDialog.setCanceledOnTouchOutside(false);
		warningDialog.setCancelable(false);
		warningDialog.show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The receiver is registered only between resume and pause, so broadcasts sent while the
		// activity is paused do not finish it.
		android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, new IntentFilter("KILL_CONNECTION_FAILED_ACTIVITY"));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		warningDialog.dismiss();
	}
}
