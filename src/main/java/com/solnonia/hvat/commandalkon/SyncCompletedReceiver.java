/*
 * Refreshes CmdMainActivity's UI, including the refresh spinner, when a sync-completed local
 * broadcast names the work-order object type, compared without regard to case; other types are
 * ignored.
 */
package com.solnonia.hvat.commandalkon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.sync.request.SyncObjectType;

class SyncCompletedReceiver extends BroadcastReceiver {

    final CmdMainActivity activity;

    SyncCompletedReceiver(CmdMainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String objectType = intent.getStringExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE");

        if (SyncObjectType.WORK_ORDER.getValue().equalsIgnoreCase(objectType)) {
            activity.updateUi();
        }
    }
}
