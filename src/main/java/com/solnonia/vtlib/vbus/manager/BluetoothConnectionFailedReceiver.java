/*
 * Local broadcast receiver that finishes the connection-failed activity it holds whenever any
 * intent it is registered for arrives.
 */
package com.solnonia.vtlib.vbus.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BluetoothConnectionFailedReceiver extends BroadcastReceiver
{
	final BluetoothConnectionFailedActivity activity;

	BluetoothConnectionFailedReceiver(BluetoothConnectionFailedActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) { activity.finish(); }
}
