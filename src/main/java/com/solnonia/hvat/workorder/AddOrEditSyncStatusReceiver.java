/*
 * Relays sync broadcasts to the add-or-edit work order screen. Only syncs that cover work orders,
 * users or everything are acted on; broadcasts for any other object type are ignored. A starting
 * broadcast shows the fragment's refresh progress. Completed or cancelled broadcasts hide it, and
 * every non-starting action refreshes the data-request label on the fragment's selected date view
 * with the current time.
 */
package com.solnonia.hvat.workorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.util.DataRequestLabel;

import org.joda.time.DateTime;

class AddOrEditSyncStatusReceiver extends BroadcastReceiver {

    /**
     * Screen whose progress indicator and date label this receiver drives.
     */
    final WorkOrderAddOrEditFragment fragment;

    AddOrEditSyncStatusReceiver(WorkOrderAddOrEditFragment parent) {
        fragment = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String syncObjectType = intent.getStringExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE");

        // equalsIgnoreCase is called on each constant's value, so a missing extra (null) just
        // fails every test instead of throwing.
        if (SyncObjectType.WORK_ORDER.getValue().equalsIgnoreCase(syncObjectType)
                || SyncObjectType.USER.getValue().equalsIgnoreCase(syncObjectType)
                || SyncObjectType.ALL.getValue().equalsIgnoreCase(syncObjectType)) {

            if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING")) {
                fragment.showRefreshProgress();
            } else {
                if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED")) {
                    fragment.hideRefreshProgress();
                } else if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED")) {
                    fragment.hideRefreshProgress();
                }
                // Runs for every non-starting action of a matching type, including actions that
                // are neither completed nor cancelled.
                DataRequestLabel.showDataRequest(fragment.selectedDateView, fragment.getUserPreferences(), DateTime.now());
            }
        }
    }
}
