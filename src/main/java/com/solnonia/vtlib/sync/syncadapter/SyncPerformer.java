/*
 * Runs one sync pass for an account. It builds an ordered list of sync targets from the user's
 * preferences, parses the request from the extras and gets an auth token, then calls each target
 * in turn with the same request. Progress goes out as local broadcasts: one starting, a pair per
 * target and one completed, each tagged with the request id and the raw object-type string from
 * the extras. Errors from one target are counted in the SyncResult or logged and never stop later
 * targets. A cancel flag set from another thread is checked between targets.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.ParseException;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solnonia.hoslib.model.IHosEngine;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.crash.ExceptionLogger;
import com.solnonia.vtlib.error.VtTimeoutException;
import com.solnonia.vtlib.model.impl.UserPreferences;
import com.solnonia.vtlib.sync.AccountPropertySync;
import com.solnonia.vtlib.sync.AssetEventSync;
import com.solnonia.vtlib.sync.AssetSync;
import com.solnonia.vtlib.sync.DriverCalcSync;
import com.solnonia.vtlib.sync.DriverDailyDocumentSync;
import com.solnonia.vtlib.sync.DriverDailySync;
import com.solnonia.vtlib.sync.DriverHistorySync;
import com.solnonia.vtlib.sync.EldMalfunctionSync;
import com.solnonia.vtlib.sync.FactSync;
import com.solnonia.vtlib.sync.FormSync;
import com.solnonia.vtlib.sync.InspectionSync;
import com.solnonia.vtlib.sync.JobSiteSync;
import com.solnonia.vtlib.sync.MileageSync;
import com.solnonia.vtlib.sync.SyncTarget;
import com.solnonia.vtlib.sync.UserPreferenceSync;
import com.solnonia.vtlib.sync.UserSync;
import com.solnonia.vtlib.sync.VbusDataSync;
import com.solnonia.vtlib.sync.WorkOrderSync;
import com.solnonia.vtlib.sync.ZoneSync;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequest;
import com.solnonia.vtlib.sync.request.SyncRequestType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class SyncPerformer {

    public static final String TAG = SyncPerformer.class.getSimpleName();

    private Account account;
    private Bundle extras;
    private SyncResult syncResult;
    private Context context;

    private AccountManager accountManager;
    private IUserPreferences userPreferences;
    private List<SyncTarget> tasks;
    private int requestId;
    /**
     * The raw extra string, possibly null, echoed in every broadcast; it is kept apart from the
     * enum that parseRequest derives.
     */
    private String objectType;
    /**
     * Volatile because SyncAdapter.onSyncCanceled sets it from a thread other than the one running
     * perform.
     */
    private volatile boolean cancelled;

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public SyncPerformer(Context context, Account account, Bundle extras, SyncResult syncResult) {
        this.account = account;
        this.extras = extras;
        this.syncResult = syncResult;
        this.context = context.getApplicationContext();
        accountManager = AccountManager.get(this.context);

        // The account must carry numeric "USER_ID" user data; if it is absent or not a number,
        // Long.parseLong throws and no performer is built.
        long userId = Long.parseLong(accountManager.getUserData(account, "USER_ID"));
        userPreferences = new UserPreferences(this.context, userId, account.name, false);
        // Must come after the account and preferences are set, since createTasks reads both.
        tasks = createTasks();

        // With extras present but no id key, Bundle.getInt gives 0; -1 only marks missing extras.
        requestId = extras != null ? extras.getInt("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID") : -1;
        objectType = extras != null ? extras.getString("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE") : SyncObjectType.ALL.getValue();
    }

    /**
     * List order is run order: account properties first, facts last, and the rest switched on by
     * preferences. AssetSync is added at most once, from either the driver-log branch or its else
     * branch.
     */
    private List<SyncTarget> createTasks() {
        List<SyncTarget> list = new ArrayList<>();
        list.add(new AccountPropertySync(context));

        if (userPreferences.showDriverLogs()
                || userPreferences.showInspActivity()
                || userPreferences.showWorkOrderActivity()) {
            list.add(new UserSync(context));
        }

        if (userPreferences.showDriverLogs() || userPreferences.showInspActivity()) {
            list.add(new FormSync(context));
        }

        if (userPreferences.showDriverLogs()) {
            IVtAccount vtAccount = AccountSessionManager.getInstance(context).findAccountByName(account.name);
            // hosEngine stays null when no session account matches the name, and the driver daily
            // and history syncs receive it as is.
            IHosEngine hosEngine = vtAccount != null ? vtAccount.getHosEngine() : null;

            list.add(new AssetSync(context));
            list.add(new DriverDailySync(context, hosEngine));
            list.add(new DriverDailyDocumentSync(context));
            list.add(new DriverHistorySync(context, hosEngine));
            list.add(new DriverCalcSync(context));
            list.add(new EldMalfunctionSync(context));
            list.add(new VbusDataSync(context));
        } else if (userPreferences.showAssetsActivity()
                || userPreferences.showAlertsActivity()
                || userPreferences.showInspActivity()
                || userPreferences.showMapActivity()) {
            list.add(new AssetSync(context));
        }

        list.add(new UserPreferenceSync(context));

        if (userPreferences.showDriverLogs() || userPreferences.showInspActivity()) {
            list.add(new InspectionSync(context));
        }

        if (userPreferences.showAssetsActivity()
                || userPreferences.showAlertsActivity()
                || userPreferences.showMapActivity()) {
            list.add(new AssetEventSync(context));
        }

        if (userPreferences.showMileageActivity()) {
            list.add(new MileageSync(context));
        }

        if (userPreferences.showJobSiteActivity() || userPreferences.showWorkOrderActivity()) {
            list.add(new JobSiteSync(context));
        }

        if (userPreferences.showWorkOrderActivity()) {
            list.add(new WorkOrderSync(context));
        }

        if (userPreferences.showMapActivity()) {
            list.add(new ZoneSync(context));
        }

        list.add(new FactSync(context));

        return list;
    }

    public void perform() {
        Log.d(TAG, "Beginning onPerformSync");

        // Computed once before the loop. For example, if the count-type extra matches the target
        // at index 2, listeners are told 3 even when more targets run.
        int countTotal = countTasksUntilType(tasks);

        broadcastStarting(countTotal);

        // Missing extras or keys fall back to an incremental sync of ALL with an empty payload and
        // the epoch timestamp.
        SyncRequest request = parseRequest(extras);

        Log.d(TAG, "Begin Sync object: " + request.getObjectType().getValue() + " type: " + request.getRequestType());

        String authToken = null;

        try {
            // Blocks this thread. Passing true makes AccountManager notify the user and return
            // null on auth failure instead of prompting.
            authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
        } catch (AuthenticatorException e) {
            syncResult.stats.numAuthExceptions++;
            Log.e(TAG, "AuthenticatorException", e);
        } catch (OperationCanceledException e) {
            // A cancelled token request is logged but not counted in the stats.
            Log.e(TAG, "OperationCanceledException", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
            syncResult.stats.numIoExceptions++;
        }

        // Without a token no target runs, yet the completed broadcast below is still sent with the
        // stats gathered so far.
        if (authToken != null) {
            for (int count = 0; count < tasks.size(); ++count) {
                // Checked once per target: a cancel during a target lets it finish, then ends the
                // loop, and completion is still broadcast.
                if (cancelled) {
                    break;
                }

                SyncTarget task = tasks.get(count);

                Log.d(TAG, String.format("starting sync: " +
                                "Account = %s, RequestType = %s, RequestId = %s, DataSync = %s, ObjectType = %s",
                        account.name,
                        request.getRequestType().getValue(),
                        requestId,
                        task.getClass().getSimpleName(),
                        request.getObjectType().getValue()));

                // Each target is bracketed by a pair of broadcasts; for the target at index 2,
                // STARTING carries 2 and FINISHING carries 3, both with the same total.
                broadcastProgress(
                        task.getSyncType(),
                        count,
                        countTotal,
                        "Syncing " + task.getSyncType().getValue() + "...",
                        "STARTING");

                // Every exception is caught here, so one failing target never skips the later
                // ones.
                try {
                    task.sync(account, request);
                } catch (ParseException e) {
                    syncResult.stats.numParseExceptions++;
                    Log.e(TAG, "ParseException", e);
                } catch (VtTimeoutException e) {
                    // Timeouts are counted together with I/O errors.
                    syncResult.stats.numIoExceptions++;
                    Log.e(TAG, "TimeoutException", e);
                } catch (Exception e) {
                    // Other failures add nothing to the stats; they are logged, and passed to
                    // ExceptionLogger only when the preference allows.
                    Log.e(TAG, "Unknown Exception", e);

                    if (userPreferences.logUncaughtExceptions()) {
                        ExceptionLogger.logException(e);
                    }
                }

                Log.d(TAG, String.format("finishing sync: Account = %s, " +
                                "RequestType = %s, RequestId = %s, DataSync = %s, ObjectType = %s",
                        account.name,
                        request.getRequestType().getValue(),
                        requestId,
                        task.getClass().getSimpleName(),
                        request.getObjectType().getValue()));

                broadcastProgress(
                        task.getSyncType(),
                        count + 1,
                        countTotal,
                        "Finished Syncing " + task.getSyncType().getValue(),
                        "FINISHING");
            }
        } else {
            Log.e(TAG, "Unable to request Auth Token. Skipping sync. ");
        }

        Log.d(TAG, "End Sync object: " + request.getObjectType().getValue() + " type: " + request.getRequestType());
        // Sends the same SyncResult the caller passed in, after every stats update of this run.
        broadcastCompleted(syncResult);

        Log.d(TAG, "Ending onPerformSync");
    }

    /**
     * Returns the 1-based position of the first target whose sync type matches the count-type
     * extra, so a match at index 0 gives 1. With no extra, an unknown value or no match, it
     * returns the full list size.
     */
    private int countTasksUntilType(List<SyncTarget> tasks) {
        String countServerUntilType = extras != null
                ? extras.getString("com.solnonia.vtlib.EXTRA_SYNC_COUNT_SERVER_TYPE") : null;

        if (countServerUntilType != null) {
            SyncObjectType typeForCount = SyncObjectType.fromValue(countServerUntilType);

            if (typeForCount != null) {
                for (int count = 0; count < tasks.size(); ++count) {
                    SyncTarget st = tasks.get(count);

                    if (st.getSyncType() == typeForCount) {
                        return count+1;
                    }
                }
            }
        }

        return tasks.size();
    }


    /**
     * Each field is replaced only when its key is present. An unknown request-type string throws
     * IllegalArgumentException out of perform after the starting broadcast has gone out.
     */
    private SyncRequest parseRequest(Bundle extras) {
        SyncRequestType requestType = SyncRequestType.INCREMENTAL_SYNC;
        SyncObjectType objectType = SyncObjectType.ALL;
        String payload = "";
        DateTime timestamp = new DateTime(0);

        if (extras != null) {
            if (extras.containsKey("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_TYPE")) {
                requestType = SyncRequestType.fromValue(extras.getString("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_TYPE"));
            }
            if (extras.containsKey("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE")) {
                objectType = SyncObjectType.fromValue(extras.getString("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE"));
            }
            if (extras.containsKey("com.solnonia.vtlib.EXTRA_SYNC_PAYLOAD")) {
                payload = extras.getString("com.solnonia.vtlib.EXTRA_SYNC_PAYLOAD");
            }
            if (extras.containsKey("com.solnonia.vtlib.EXTRA_SYNC_TIMESTAMP")) {
                // Joda's object constructor parses the string as an ISO-8601 date-time.
                timestamp = new DateTime(extras.getString("com.solnonia.vtlib.EXTRA_SYNC_TIMESTAMP"));
            }
        }

        return new SyncRequest(requestType, objectType, payload, timestamp);
    }

    /**
     * Tells listeners how many targets to expect before any work begins.
     */
    private void broadcastStarting(int countTotal) {
        Intent intent = new Intent()
                .setAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING")
                .putExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", requestId)
                .putExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE", objectType)
                .putExtra("com.solnonia.vtlib.EXTRA_SYNC_COUNT_TOTAL", countTotal);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * progressObjectType is added as a Serializable enum, while the request's object type stays a
     * plain string.
     */
    private void broadcastProgress(SyncObjectType progressObjectType, int count, int totalCount, String message, String progressType) {
        Intent intent = new Intent()
                .setAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_PROGRESS")
                .putExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", requestId)
                .putExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE", objectType)
                .putExtra("com.solnonia.vtlib.EXTRA_SYNC_PROGRESS_OBJECT_TYPE", progressObjectType)
                .putExtra("com.solnonia.vtlib.EXTRA_SYNC_PROGRESS_MESSAGE", message)
                .putExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_PROGRESS_TYPE", progressType)
                .putExtra("com.solnonia.vtlib.EXTRA_SYNC_COUNT_COMPLETE", count)
                .putExtra("com.solnonia.vtlib.EXTRA_SYNC_COUNT_TOTAL", totalCount);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastCompleted(SyncResult syncResult) {
        // The SyncResult travels as a Parcelable extra, so listeners can read its counters.
        Intent intent = new Intent()
                .setAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED")
                .putExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", requestId)
                .putExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE", objectType)
                .putExtra("com.solnonia.vtlib.EXTRA_SYNC_RESULTS", syncResult);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
