/*
 * Clears finished or cancelled sync requests from the shared SyncRequester's pending map, so an
 * equal request can be registered and dispatched again.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SyncCompletionReceiver extends BroadcastReceiver {
    final SyncRequester syncRequester;

    SyncCompletionReceiver(SyncRequester requester) {
        syncRequester = requester;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED") || intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED")) {
            synchronized (syncRequester.lock) {
                // The id comes from the broadcast; if it is absent the default -1 is removed,
                // which matches nothing because issued ids start at 1. Removal takes the
                // requester's lock so it cannot interleave with registerRequest's lookup and
                // insert.
                syncRequester.pendingRequests.remove(Integer.valueOf(intent.getIntExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", -1)));
            }

        }
    }
}
