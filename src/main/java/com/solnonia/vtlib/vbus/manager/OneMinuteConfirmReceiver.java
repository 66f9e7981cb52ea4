/*
 * Local broadcast receiver that finishes the on-duty prompt it holds whenever a registered intent
 * arrives.
 */
package com.solnonia.vtlib.vbus.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class OneMinuteConfirmReceiver extends BroadcastReceiver
{
	final OneMinuteConfirmOnDutyActivity activity;

	OneMinuteConfirmReceiver(OneMinuteConfirmOnDutyActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) { activity.finish(); }
}
