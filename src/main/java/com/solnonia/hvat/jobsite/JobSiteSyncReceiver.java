/*
 * Reacts to sync broadcasts for the job site list fragment. Only broadcasts whose object-type
 * extra matches the job site or all type, ignoring case, are handled: a starting action shows the
 * loading view, and any other action refreshes the fragment's data request label with the current
 * time, first showing the empty view for cancelled or completed syncs.
 */
package com.solnonia.hvat.jobsite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.util.DataRequestLabel;

import org.joda.time.DateTime;

class JobSiteSyncReceiver extends BroadcastReceiver {

    final JobSiteListFragment list;

    JobSiteSyncReceiver(JobSiteListFragment fragment) {
        list = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String objectType = intent.getStringExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE");

        // A missing extra yields null, which equalsIgnoreCase never matches, so such broadcasts do
        // nothing.
        if (SyncObjectType.JOB_SITE.getValue().equalsIgnoreCase(objectType)
                || SyncObjectType.ALL.getValue().equalsIgnoreCase(objectType)) {
            if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING")) {
                list.showLoading();

            } else {

                if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED")
                        || intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED")) {

                    list.showEmpty();
                }

                DataRequestLabel.showDataRequest(list.selectedDateText,
                        list.getUserPreferences(), DateTime.now());

            }
        }
    }
}
