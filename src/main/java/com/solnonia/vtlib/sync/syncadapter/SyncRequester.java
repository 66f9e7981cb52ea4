/*
 * Registers and dispatches per-account sync requests through one shared instance, skipping any
 * request equal to one still pending. Each request method builds a SyncRequest and calls
 * registerRequest, which under the lock searches pendingRequests for an equal entry (same account
 * and object type). If it finds none, it takes the next id, stores the request and dispatches it
 * either to the manual sync service or to ContentResolver.requestSync. SyncCompletionReceiver,
 * registered in the constructor, removes an id when a completed or cancelled broadcast names it.
 * The is...Requested methods report whether an equal request is still pending.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.provider.AuthorityResolver;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.util.VtUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SyncRequester {

    private static SyncRequester instance;
    /**
     * Makes findRequestId and the following put one atomic step, and is shared with
     * SyncCompletionReceiver's removal; package-private for that reason.
     */
    final Object lock = new Object();
    private Context appContext;
    /**
     * Pre-incremented in registerRequest, so the first id is 1 and -1 stays free as the "not
     * registered" value.
     */
    private int nextRequestId;
    private BroadcastReceiver receiver;
    /**
     * Request id to pending request; entries stay until the receiver sees a completion or
     * cancellation for that id.
     */
    final Map<Integer, SyncRequest> pendingRequests;

    /**
     * Keeps the application context, not the caller's, because the singleton outlives any single
     * Activity or Service. The STARTING action is registered, but the receiver acts only on
     * COMPLETED and CANCELLED.
     */
    private SyncRequester(Context ctx) {
        receiver = new SyncCompletionReceiver(this);
        appContext = ctx.getApplicationContext();
        pendingRequests = Collections.synchronizedMap(new HashMap<Integer, SyncRequest>());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING");
        filter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED");
        filter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED");
        LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, filter);
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context passed after the
     * first call is not used.
     */
    public static synchronized SyncRequester getInstance(Context ctx) {
        if (instance == null) {
            instance = new SyncRequester(ctx);
        }

        return instance;
    }

    /**
     * Returns the id of an equal pending request without dispatching again, otherwise a new id
     * after dispatching. Example: an ASSET request for account A gets id 1; a later full-mode
     * ASSET request for A also returns 1 and dispatches nothing, since mode is not compared.
     */
    public int registerRequest(SyncRequest syncRequest) {
        synchronized (lock) {
            // Check if it is registered already.
            int requestId = findRequestId(syncRequest);
            if (requestId == -1) {
                requestId = ++nextRequestId;
                pendingRequests.put(requestId, syncRequest);
                dispatchSync(requestId, syncRequest);
            }

            return requestId;
        }
    }

    /**
     * The account is looked up by name; a null lookup result makes requestAccountSync return -1.
     */
    public int requestVtAccountSync(IVtAccount vtAccount, SyncObjectType objectType, SyncRequestType syncMode) {
        return requestAccountSync(AccountUtils.findAccount(appContext, vtAccount.getAccountName()), objectType, syncMode);
    }

    public int requestAccountSync(Account account, SyncObjectType objectType, SyncRequestType syncMode) {
        if (account == null) {
            // -1 tells the caller nothing was registered, the same value findRequestId uses for
            // "not found".
            return -1;
        }

        // Requests built here always have normal priority and no count object type.
        return registerRequest(new SyncRequestBuilder().withObjectType(objectType).withAccount(account).withSyncMode(syncMode).withPriority(SyncPriority.SYNC_NORMAL).build());
    }

    public int requestFullSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.ALL, syncMode);
    }

    public boolean isFullSyncRequested(IVtAccount vtAccount) {
        // Only a pending request of type ALL matches; a pending ASSET request for the same account
        // does not. If the account lookup yields null, build throws IllegalArgumentException.
        return isRegistered(new SyncRequestBuilder(AccountUtils.findAccount(appContext, vtAccount.getAccountName()), SyncObjectType.ALL).build());
    }

    public int requestAssetSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.ASSET, syncMode);
    }

    public boolean isAssetSyncRequested(IVtAccount vtAccount) {
        return isRegistered(new SyncRequestBuilder(AccountUtils.findAccount(appContext, vtAccount.getAccountName()), SyncObjectType.ASSET).build());
    }

    public int requestAssetEventSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.ASSET_EVENT, syncMode);
    }

    public boolean isAssetEventSyncRequested(IVtAccount vtAccount) {
        return isRegistered(new SyncRequestBuilder(AccountUtils.findAccount(appContext, vtAccount.getAccountName()), SyncObjectType.ASSET_EVENT).build());
    }

    public int requestDriverCalcSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.DRIVER_CALC, syncMode);
    }

    public int requestDriverDailySync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.DRIVER_DAILY, syncMode);
    }

    public int requestDriverDailyDocumentSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.DRIVER_DAILY_DOCUMENT, syncMode);
    }

    public int requestDriverHistorySync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.DRIVER_HISTORY, syncMode);
    }

    public int requestEldMalfunctionSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.ELD_MALFUNCTION, syncMode);
    }

    public int requestFactSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.FACT, syncMode);
    }

    public int requestFormSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.FORM, syncMode);
    }

    public int requestInspectionSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.INSPECTION, syncMode);
    }

    public int requestJobSiteSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.JOB_SITE, syncMode);
    }

    public boolean isJobSiteSyncRequested(IVtAccount vtAccount) {
        return isRegistered(new SyncRequestBuilder(AccountUtils.findAccount(appContext, vtAccount.getAccountName()), SyncObjectType.JOB_SITE).build());
    }

    public int requestMileageSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.MILEAGE, syncMode);
    }

    /**
     * Builds the same request as isFullSyncRequested, so both return the same result.
     */
    public boolean isFullSyncRequestedForAccount(IVtAccount vtAccount) {
        return isRegistered(new SyncRequestBuilder(AccountUtils.findAccount(appContext, vtAccount.getAccountName()), SyncObjectType.ALL).build());
    }

    public int requestUserSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.USER, syncMode);
    }

    public int requestAccountPropertySync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.ACCOUNT_PROPERTY, syncMode);
    }

    public int requestUserPreferenceSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.USER_PREFERENCE, syncMode);
    }

    public int requestWorkOrderSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.WORK_ORDER, syncMode);
    }

    public boolean isWorkOrderSyncRequested(IVtAccount vtAccount) {
        return isRegistered(new SyncRequestBuilder(AccountUtils.findAccount(appContext, vtAccount.getAccountName()), SyncObjectType.WORK_ORDER).build());
    }

    public int requestVbusDataSync(SyncRequestType syncMode, IVtAccount vtAccount) {
        return requestVtAccountSync(vtAccount, SyncObjectType.VBUS_DATA, syncMode);
    }

    /**
     * Runs while registerRequest holds the lock, after the request is already in pendingRequests.
     */
    private void dispatchSync(int requestId, SyncRequest syncRequest) {
        Bundle bundle = new Bundle();
        // Sets the framework's manual extra on every sync; the expedited extra is added only for
        // SYNC_EXPEDITED.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

        if (syncRequest.getPriority() == SyncPriority.SYNC_EXPEDITED) {
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        }

        bundle.putString("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE", syncRequest.getObjectType().getValue());
        bundle.putString("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_TYPE", syncRequest.getSyncMode().getValue());
        // The id travels with the sync so that completion broadcasts can name it and
        // SyncCompletionReceiver can remove the entry.
        bundle.putInt("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", requestId);
        bundle.putString("com.solnonia.vtlib.EXTRA_SYNC_COUNT_SERVER_TYPE", syncRequest.getCountObjectType() != null ? syncRequest.getCountObjectType().getValue() : null);

        // Either starts SyncServiceManual with the account and extras bundle, or hands the same
        // bundle to the framework for the authority AuthorityResolver supplies.
        if (VtUtils.shouldUseManualSync()) {
            Intent intent = new Intent(appContext, SyncServiceManual.class);
            intent.putExtra("extra_account", syncRequest.getAccount());
            intent.putExtra("extra_sync_extras", bundle);

            appContext.startService(intent);
        } else {
            ContentResolver.requestSync(syncRequest.getAccount(), AuthorityResolver.authority, bundle);
        }
    }

    /**
     * Linear scan using SyncRequest.equals; returns the first matching id or -1. Callers hold the
     * lock so the map cannot change during the scan.
     */
    private int findRequestId(SyncRequest syncRequest) {
        for (Map.Entry entry : pendingRequests.entrySet()) {
            if (((SyncRequest) entry.getValue()).equals(syncRequest)) {
                return((Integer) entry.getKey()).intValue();
            }
        }

        return -1;
    }

    /**
     * Takes the lock itself because findRequestId does not.
     */
    private boolean isRegistered(SyncRequest syncRequest) {
        synchronized (lock) {
            return findRequestId(syncRequest) != -1;
        }
    }
}
