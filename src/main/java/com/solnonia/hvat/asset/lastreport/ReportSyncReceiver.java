/*
 * Reacts to local sync broadcasts for assets or for all objects. It switches the fragment's
 * loading indicator and, once a run stops, refreshes the data request label using the current
 * time.
 */
package com.solnonia.hvat.asset.lastreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.util.DataRequestLabel;

import org.joda.time.DateTime;

class ReportSyncReceiver extends BroadcastReceiver {

    final LastReportFragment fragment;

    ReportSyncReceiver(LastReportFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String syncObjectType = intent.getStringExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE");

        // Other object types are ignored, and a missing extra also fails both checks because
        // equalsIgnoreCase returns false for null.
        if (SyncObjectType.ASSET.getValue().equalsIgnoreCase(syncObjectType) || SyncObjectType.ALL.getValue().equalsIgnoreCase(syncObjectType)) {

            if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING")) {

                fragment.showLoading();
            } else {

                // Only COMPLETED and CANCELLED hide the indicator, but every action other than
                // STARTING updates the label.
                if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED")) {

                    fragment.hideLoading();
                } else if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED")) {

                    fragment.hideLoading();
                }

                // The current time is passed as the reference for the label.
                DataRequestLabel.showDataRequest(fragment.selectedDateText,
                        fragment.getUserPreferences(), DateTime.now());
            }
        }
    }
}
