/*
 * Entry point for the Android sync framework: each run with non-empty extras builds a fresh
 * SyncPerformer and runs it on the framework's sync thread. The latest extras and performer sit in
 * volatile fields because cancellation arrives on another thread. A cancel flags the running
 * performer and broadcasts a cancellation tagged with the same request id and object type.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solnonia.vtlib.sync.request.SyncObjectType;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public static final String TAG = SyncAdapter.class.getSimpleName();

    /**
     * Extras of the most recently accepted run, read on cancel so the cancelled broadcast can name
     * the request.
     */
    private volatile Bundle lastExtras;
    private volatile SyncPerformer performer;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // Requests that arrive with empty extras are ignored
        if (extras != null && !extras.isEmpty()) {
            // Stored before the performer starts, so a cancel during the run reports this request.
            lastExtras = extras;
            performer = new SyncPerformer(getContext(), account, extras, syncResult);
            performer.perform();
        } else {
            Log.d(TAG, "Ignoring sync request received with empty bundle RequestId");
        }
    }

    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        if (performer != null) {
            // The flag only stops the loop before the next target; the target already syncing runs
            // to its end.
            performer.setCancelled(true);
        }
        // Sent even when no run was ever accepted; then the id is -1 and the object type is ALL's
        // value.
        broadcastCancelled();
    }

    private void broadcastCancelled() {
        int requestId = lastExtras != null ? lastExtras.getInt("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID") : -1;
        String objectType = lastExtras != null ? lastExtras.getString("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE") : SyncObjectType.ALL.getValue();

        Intent intent = new Intent();
        intent.setAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED");
        intent.putExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", requestId);
        intent.putExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE", objectType);

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
