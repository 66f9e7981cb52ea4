/*
 * Updates an AlertFragment's empty-state text from local sync broadcasts whose object type is
 * asset events or all; other types are ignored. A starting broadcast shows loading, while
 * completed or cancelled shows no alerts. Every non-starting broadcast of a matching type also
 * refreshes the selected-date label using the current time.
 */
package com.solnonia.hvat.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.util.DataRequestLabel;

import org.joda.time.DateTime;

/**
 * Receiver used to monitor sync status
 */

class SyncStatusReceiver extends BroadcastReceiver {
	
	final AlertFragment fragment;
	
	SyncStatusReceiver(AlertFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) { 
				
		String syncObjectType = intent.getStringExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE");
		
		// equalsIgnoreCase is called on the known value, so a broadcast without the type extra
		// does not match.
		if (SyncObjectType.ASSET_EVENT.getValue().equalsIgnoreCase(syncObjectType) || 
			SyncObjectType.ALL.getValue().equalsIgnoreCase(syncObjectType)) {
												
			if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING")) {
				fragment.showLoading();

			} else {
				if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED")) {
					fragment.showNoAlerts();
				} else if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED")) {
					fragment.showNoAlerts();
				}
			
				// The label uses the time of arrival, not a time carried by the broadcast.
				DateTime dataDate = DateTime.now();
				DataRequestLabel.showDataRequest(fragment.selectedDateView, fragment.getUserPreferences(), dataDate);
			}
		}
	}

}
