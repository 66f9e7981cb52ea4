/*
 * Mirrors sync broadcasts in the map fragment, acting only on syncs of all object types. When a
 * request starts it shows the refresh indicator. For any other action it hides the indicator on
 * completion or cancellation and redraws the data-request label for the current time.
 */
package com.solnonia.hvat.asset.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.util.DataRequestLabel;

import org.joda.time.DateTime;

class SyncReceiver extends BroadcastReceiver {

    final AssetMapFragment fragment;

    SyncReceiver(AssetMapFragment fragment){
        this.fragment = fragment;
    }

    @Override public void onReceive(Context context, Intent intent) {
        String objType = intent.getStringExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE");

        // The constant is the receiver of equalsIgnoreCase, so a missing extra just fails this
        // check and the broadcast is ignored.
        if (SyncObjectType.ALL.getValue().equalsIgnoreCase(objType)) {
            if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING"))
                fragment.showRefreshIndicator();
            else {
                if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED"))
                    fragment.hideRefreshIndicator();
                else if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED"))
                    fragment.hideRefreshIndicator();

                // This runs for every action except the starting one, including actions that match
                // neither branch above.
                DataRequestLabel.showDataRequest(fragment.selectedDateView, fragment.getUserPreferences(), DateTime.now());
            }
        }
    }
}
