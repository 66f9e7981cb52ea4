/*
 * Turns sync broadcasts into MileageFragment state for mileage or all-object syncs. A starting
 * action shows the syncing state. A completed or cancelled action shows idle and refreshes the
 * data-request label with the current time.
 */
package com.solnonia.hvat.mileage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.util.DataRequestLabel;

import org.joda.time.DateTime;

class SyncStatusReceiver extends BroadcastReceiver {
	final MileageFragment fragment;

	SyncStatusReceiver(MileageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives null, which neither equalsIgnoreCase call matches, so the
		// broadcast is ignored.
		String objectType = intent
				.getStringExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE");

		if (SyncObjectType.MILEAGE.getValue()
				.equalsIgnoreCase(objectType)
				|| SyncObjectType.ALL.getValue().equalsIgnoreCase(
						objectType)) {

			if (intent.getAction().equals(
					"com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING"))
				fragment.showSyncing();

			else {
				// Any action other than starting reaches the label refresh below. The fragment
				// registers only starting, completed and cancelled, so in practice that means
				// these two.
				if (intent.getAction().equals(
						"com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED")) {
					fragment.showSyncIdle();
				}

				else if (intent.getAction().equals(
						"com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED")) {
					fragment.showSyncIdle();
				}

				DateTime now = DateTime.now();
				DataRequestLabel.showDataRequest(fragment.selectedDateView,
						fragment.getUserPreferences(), now);
			}

		}
	}
}
