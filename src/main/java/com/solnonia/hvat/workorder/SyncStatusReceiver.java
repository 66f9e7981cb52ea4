/*
 * Reacts to sync progress broadcasts for work orders, users or everything by updating the
 * fragment's empty-list text, its refresh spinner and its data request label.
 */
package com.solnonia.hvat.workorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.util.DataRequestLabel;

import org.joda.time.DateTime;

class SyncStatusReceiver extends BroadcastReceiver {

	private final WorkOrderListFragment fragment;

	SyncStatusReceiver(WorkOrderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String type = intent
				.getStringExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE");

		if (SyncObjectType.WORK_ORDER.getValue().equalsIgnoreCase(
				type)
				|| SyncObjectType.USER.getValue()
						.equalsIgnoreCase(type)
				|| SyncObjectType.ALL.getValue()
						.equalsIgnoreCase(type)) {

			// A finished USER sync does not count as completed, so only a work order or full sync
			// switches the empty text back from the loading message.
			boolean isCompleted = !SyncObjectType.USER.getValue()
					.equalsIgnoreCase(type)
					&& intent.getAction().equals(
							"com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED");

			if (intent.getAction().equals(
					"com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING")) {
				fragment.showLoading();
			} else {
				if (intent.getAction().equals(
						"com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED")
						|| isCompleted) {
					fragment.showNoWorkOrders();
				}

				// Runs for every broadcast that is not a start, including a finished user sync,
				// and stamps the label with the current time.
				DataRequestLabel.showDataRequest(fragment.selectedDateView, fragment.getUserPreferences(), DateTime.now());
			}
		}
	}
}
