/*
 * Drives a SyncProgressDialog from sync-request broadcasts by reading and writing its fields
 * directly. A request id must be a key of the dialog's pendingAccounts before anything happens;
 * the action string is then turned into a small code and dispatched. Starting and progress
 * broadcasts store progressMax and progressValue on the dialog and ask it to redraw. A completion
 * removes the request and records the account in finishedAccounts when its SyncResult has errors.
 * Once no requests remain, the dialog closes with -1, or shows a retry prompt if any account
 * failed. A cancellation closes it with 0.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;

import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.sync.request.SyncObjectType;

/**
 * Handles sync broadcasts for the dialog fragment. Only request ids still in pendingAccounts
 * are acted on; any other broadcast is ignored.
 */
class SyncReceiver extends BroadcastReceiver {
    final SyncProgressDialog syncFragment;

    SyncReceiver(SyncProgressDialog syncFragment) {
        this.syncFragment = syncFragment;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // The value -1 stays when the action matches none of the four cases, so the second switch
        // then does nothing.
        int actionType = -1;
        // A missing id extra yields -1, which passes the check below only if -1 is itself a
        // pending key.
        int syncRequestId = intent.getIntExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", -1);
        // indexOfKey is negative for an absent id. Broadcasts for other requests, or for a request
        // already completed and removed, are dropped.
        if (this.syncFragment.pendingAccounts.indexOfKey(syncRequestId) >= 0) {
            // Map the broadcast action to the handler below
            switch (intent.getAction()) {
                case "com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED":
                    actionType = 3;
                    break;
                case "com.solnonia.vtlib.EXTRA_SYNC_REQUEST_PROGRESS":
                    actionType = 2;
                    break;
                case "com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING":
                    actionType = 1;
                    break;
                case "com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED":
                    actionType = 0;
                    break;
                default:
                    break;
            }
            switch (actionType) {
                case 0:
                    handleCompleted(intent, syncRequestId);
                    break;
                case 1:
                    // Starting sets only the total; progressValue keeps whatever value it held
                    // before.
                    this.syncFragment.progressMax = intent.getIntExtra("com.solnonia.vtlib.EXTRA_SYNC_COUNT_TOTAL", 0);
                    this.syncFragment.updateProgress("Starting");
                    break;
                case 2:
                    handleProgress(intent);
                    break;
                case 3:
                    // A cancel broadcast ends the dialog with the same result as the cancel
                    // button.
                    this.syncFragment.dismissWithResult(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Retires one request. The account is read before the id is removed, because the mapping is
     * gone afterwards. updateAccountProgress is called with the request already gone from
     * pendingAccounts.
     */
    private void handleCompleted(Intent intent, int syncRequestId) {
        SyncResult result = (SyncResult) intent.getParcelableExtra("com.solnonia.vtlib.EXTRA_SYNC_RESULTS");
        Account account = this.syncFragment.pendingAccounts.get(syncRequestId);
        this.syncFragment.pendingAccounts.remove(syncRequestId);
        this.syncFragment.updateAccountProgress();
        // Only accounts whose result reports errors go into finishedAccounts, and a non-empty
        // finishedAccounts is what triggers the retry prompt below.
        if (result.hasError()) {
            this.syncFragment.finishedAccounts.add(account);
        }
        // With two pending requests, the first completion leaves size 1 and nothing closes. The
        // second leaves 0, and the dialog either closes or prompts.
        if (this.syncFragment.pendingAccounts.size() == 0) {
            if (this.syncFragment.finishedAccounts.size() > 0) {
                DialogFragment newFragment = ButtonDialogFragment.newInstance("Some accounts failed to sync.", "Would you like to try again?", null);
                newFragment.setCancelable(false);
                // The target fragment and REQUEST_CODE route the prompt's answer back to the
                // progress dialog. The return keeps the progress dialog open while the prompt is
                // showing.
                newFragment.setTargetFragment(this.syncFragment, SyncProgressDialog.REQUEST_CODE);
                newFragment.show(this.syncFragment.getFragmentManager(), null);
                return;
            }
            // Result -1 is reached only when every request has completed and none reported an
            // error.
            this.syncFragment.dismissWithResult(-1);
        }
    }

    /**
     * Each progress broadcast overwrites both count and total, so the dialog always reflects the
     * latest figures sent, defaulting to 0 when an extra is absent.
     */
    private void handleProgress(Intent intent) {
        this.syncFragment.progressValue = intent.getIntExtra("com.solnonia.vtlib.EXTRA_SYNC_COUNT_COMPLETE", 0);
        this.syncFragment.progressMax = intent.getIntExtra("com.solnonia.vtlib.EXTRA_SYNC_COUNT_TOTAL", 0);
        String msg = intent.getStringExtra("com.solnonia.vtlib.EXTRA_SYNC_PROGRESS_MESSAGE");
        String progressKey = intent.getStringExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_PROGRESS_TYPE");
        this.syncFragment.updateProgress(msg);
        SyncObjectType objectType = (SyncObjectType) intent.getSerializableExtra("com.solnonia.vtlib.EXTRA_SYNC_PROGRESS_OBJECT_TYPE");
        // The literal comes first so a missing type extra simply fails the test. A FINISHING
        // message for the dialog's dismissRequestType closes it with -1 even if other requests are
        // still pending.
        if ("FINISHING".equals(progressKey) && objectType == this.syncFragment.dismissRequestType) {
            this.syncFragment.dismissWithResult(-1);
        }
    }
}
