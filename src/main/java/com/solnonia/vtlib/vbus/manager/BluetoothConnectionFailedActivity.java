package com.solnonia.vtlib.vbus.manager;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * Warns that a Bluetooth reconnect is being attempted. Cancel, or an intent delivered to
 * connectionReceiver, finishes it.
 */
public class BluetoothConnectionFailedActivity extends android.support.v7.a.ag
{
	private Dialog warningDialog;
	private BroadcastReceiver connectionReceiver = new BluetoothConnectionFailedReceiver(this);

	public BluetoothConnectionFailedActivity() { }

	@Override
	protected void onStart()
	{
		super.onStart();
		warningDialog = new android.support.v7.a.af(this).a("Warning").b("The Bluetooth connection failed.  " + "Attempting to reconnect.")
				.a("Cancel", new BluetoothConnectionFailedDismissListener(this)).b();

		warningDialog.setCanceledOnTouchOutside(false);
		warningDialog.show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onPause passes the same receiver instance, and the filter's action matches the one this
		// screen expects.
		android.support.v4.b.o.a(this).a(connectionReceiver, new IntentFilter("KILL_CONNECTION_FAILED_ACTIVITY"));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		android.support.v4.b.o.a(this).a(connectionReceiver);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// A new dialog is built on every start, so each stop dismisses the one from the matching
		// start.
		warningDialog.dismiss();
	}
}
