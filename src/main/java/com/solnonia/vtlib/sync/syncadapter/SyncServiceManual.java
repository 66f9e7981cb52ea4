/*
 * Runs a sync pass directly, outside the sync framework, on the IntentService worker thread,
 * handling one intent at a time.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.accounts.Account;
import android.app.IntentService;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

public class SyncServiceManual extends IntentService {

    public SyncServiceManual() {
        super(SyncServiceManual.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // The intent must carry "extra_account"; a missing "extra_sync_extras" bundle reaches
        // SyncPerformer as null, which then uses its defaults.
        Account account = extras.getParcelable("extra_account");
        Bundle args = extras.getBundle("extra_sync_extras");

        SyncResult syncResult = new SyncResult();

        // The performer is not kept, so nothing here can cancel this run.
        SyncPerformer performer = new SyncPerformer(this, account, args, syncResult);
        performer.perform();
    }
}
