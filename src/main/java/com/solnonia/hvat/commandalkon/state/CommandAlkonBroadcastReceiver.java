/*
 * Forwards a state-change broadcast to the state service while holding a wake lock, passing the
 * optional state key along unchanged.
 */
package com.solnonia.hvat.commandalkon.state;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class CommandAlkonBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored and no service is started.
		if ("com.solnonia.hvat.commandalkon.STATE_CHANGE_ACTION".equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			// getExtras returns null when the intent carries no extras, so the broadcast has to
			// include at least the key extra.
			String stateKey = extras.getString("com.solnonia.hvat.commandalkon.STATE_CHANGE_KEY");
			
			Intent serviceIntent = new Intent(context, CommandAlkonStateService.class);
			serviceIntent.putExtra("com.solnonia.hvat.commandalkon.STATE_CHANGE_KEY", stateKey);
			
			long elapsedMs = SystemClock.elapsedRealtime();
			Log.i("CommandAlkonBroadcastReceiver", "Starting service @ " + elapsedMs);
			// The wake lock taken here is held until the service calls completeWakefulIntent.
			startWakefulService(context, serviceIntent);
		}
	}
}
