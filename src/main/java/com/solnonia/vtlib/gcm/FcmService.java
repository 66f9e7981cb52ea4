/*
 * Firebase hands each data message to onMessageReceived, which reads the type, json, to,
 * objectType and payload keys and takes one of three paths. Dispatch text goes out both as a local
 * broadcast and as a notification. Delete requests map the object type to a content provider URI
 * and remove rows by server_id. Sync requests become a SyncRequester registration for the matching
 * account. The deleted-messages and send-error callbacks share one generic notification whose tap
 * opens GcmActivityDialog with the extras that messageData builds.
 */
package com.solnonia.vtlib.gcm;

import android.accounts.Account;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solnonia.hvat.commandalkon.CmdMainActivity;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.provider.AccountPropertyTable;
import com.solnonia.vtlib.provider.AssetTable;
import com.solnonia.vtlib.provider.DriverDailyDocumentTable;
import com.solnonia.vtlib.provider.DriverDailyTable;
import com.solnonia.vtlib.provider.DriverHistoryTable;
import com.solnonia.vtlib.provider.FormTable;
import com.solnonia.vtlib.provider.InspectionTable;
import com.solnonia.vtlib.provider.JobsiteTable;
import com.solnonia.vtlib.provider.UserPreferenceTable;
import com.solnonia.vtlib.provider.WorkorderTable;
import com.solnonia.vtlib.provider.ZoneTable;
import com.solnonia.vtlib.provider.dao.VtAccountDao;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestBuilder;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;

import java.util.Map;

/**
 * Receives FCM data messages: a dispatch message goes to the Command Alkon screen; otherwise a
 * local row is deleted by server id or a sync is requested for the account named in "to".
 */
public class FcmService extends FirebaseMessagingService {

    private static final String TAG = FcmService.class.getSimpleName();

    public FcmService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every field is read from this string map, and any absent key comes back as null.
        Map<String, String> data = remoteMessage.getData(); //Get data

        String requestTypeStr = data.get("type");
        String incMessage = data.get("json");
        String username = data.get("to");

        // A "message" payload is a JSON string literal: a dispatch message for the driver, with
        // its id in "payload". It is not a sync request.
        if ("message".equals(requestTypeStr)) {
            String msg = new Gson().fromJson(incMessage, String.class);
            Log.i(TAG, "Received: " + msg + " object_type:" + data.get("objectType"));
            showDispatchMessage(msg, data.get("payload"));
            return;
        }

        // A missing or empty type defaults to an incremental sync, and a missing objectType
        // defaults to ALL, so a message carrying only "to" syncs everything for that account.
        SyncRequestType requestType = SyncRequestType.INCREMENTAL_SYNC;
        requestTypeStr = data.get("type");
        if (!TextUtils.isEmpty(requestTypeStr)) {
            requestType = SyncRequestType.fromValue(requestTypeStr);
        }

        // This is computed once and reused by the gate below and by the choice of which account
        // lookup runs.
        boolean isUnidentified = isUnidentifiedDriver(username);
        // Deletes pass regardless of the account, while syncs go ahead only for the unidentified
        // driver or an email that VtAccountDao knows. Any other message is dropped without a log.
        // Because of short-circuiting, the DAO query runs only when both earlier tests are false.
        if (requestType == SyncRequestType.DELETE_FROM_GCM_MESSAGE
                || isUnidentified
                || new VtAccountDao(this).existsByEmail(username)) {

            SyncObjectType type = SyncObjectType.ALL;
            String typeStr = data.get("objectType");
            if (!TextUtils.isEmpty(typeStr)) {
                type = SyncObjectType.fromValue(typeStr);
            }

            // When fromValue yields null for the given objectType, processing ends with only this
            // log line.
            if (type == null) {
                Log.e(TAG, "Unknown objectType: " + typeStr);
            } else {
                // Only DELETE_FROM_GCM_MESSAGE, INCREMENTAL_SYNC and FULL_SYNC lead to any action;
                // any other request type that passed the gate does nothing.
                if (requestType == SyncRequestType.DELETE_FROM_GCM_MESSAGE) {
                    // The payload must be a decimal server id, for example "42" removes the row
                    // whose server_id is 42. A missing or non-numeric payload makes Long.parseLong
                    // throw NumberFormatException.
                    long serverId = Long.parseLong(data.get("payload"));
                    deleteByServerId(type, serverId);
                } else if (requestType == SyncRequestType.INCREMENTAL_SYNC
                        || requestType == SyncRequestType.FULL_SYNC) {

                    SyncRequester requester = SyncRequester.getInstance(this);

                    // Unidentified-driver messages resolve to the account that AccountUtils finds
                    // for that role, whatever the exact address in "to". All other messages look
                    // the account up by the username.
                    Account account = isUnidentified ?
                            AccountUtils.findUnidentifiedDriverAccount(this) :
                            AccountUtils.findAccount(this, username);

                    // The received enum value is passed straight through as the sync mode, so
                    // FULL_SYNC and INCREMENTAL_SYNC keep their meaning in the request.
                    requester.registerRequest(new SyncRequestBuilder()
                            .withObjectType(type)
                            .withSyncMode(requestType)
                            .withAccount(account)
                            .build());
                }
            }
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

        // Firebase calls this when pending messages were dropped on its server, so any deletes or
        // syncs they carried never arrive here. This notice is the only trace left.
        showNotification("Deleted messages on server", messageData("deleted_messages", "Deleted messages on server"));
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);

        Log.e(TAG, s, e);
        showNotification("Send error: " + s, messageData("send_error", "Send error: " + s));
    }

    /**
     * The "type" and "json" extras GcmActivityDialog shows.
     */
    private static Bundle messageData(String type, String msg) {
        Bundle msgData = new Bundle();
        msgData.putString("type", type);
        msgData.putString("json", msg);
        return msgData;
    }

    /**
     * Hands a dispatch message to the Command Alkon screen: the local broadcast reaches the screen
     * while it is shown; the notification (tag "cmdMsg", id 1, cancelled when the driver
     * acknowledges) opens it with the message otherwise.
     */
    private void showDispatchMessage(String msg, String msgId) {
        // One intent supplies the extras for both delivery paths. putExtras copies msgText and
        // msgId onto the broadcast intent, so receivers of either path read the same keys.
        Intent intent = new Intent(this, CmdMainActivity.class);
        intent.putExtra("msgText", msg);
        intent.putExtra("msgId", msgId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.solnonia.hvat.gcm.LOCAL_CGM_MESSAGE_BROADCAST").putExtras(intent));

        // SINGLE_TOP delivers the message to a CmdMainActivity that is already on top through
        // onNewIntent, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1 with FLAG_UPDATE_CURRENT overwrites the extras of any earlier pending
        // intent, so tapping the notification opens the newest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(DrawableIds.ic_stat_cloud)
                .setContentTitle("New Message")
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Reusing the same tag and id means a new dispatch replaces the previous notification
        // rather than adding another.
        notificationManager.notify("cmdMsg", 1, notificationBuilder.build());
    }

    private boolean isUnidentifiedDriver(String username){
        // This is a case-sensitive substring test on the address. A null username yields false,
        // which leaves the decision to the DAO lookup.
        return username != null && username.contains("@unidentifieddriver.com");
    }

    /**
     * Each deletable object type maps to its provider URI, and rows are matched on the server_id
     * column rather than the local row id.
     */
    private void deleteByServerId(SyncObjectType type, long serverId) {
        Uri uri;

        switch (type) {
            case WORK_ORDER:
                uri = WorkorderTable.workorderUri;
                break;
            case ZONE:
                uri = ZoneTable.contentUri;
                break;
            case ASSET:
                uri = AssetTable.assetUri;
                break;
            case JOB_SITE:
                uri = JobsiteTable.jobsiteUri;
                break;
            case DRIVER_CALC:
            case DRIVER_VIOLATION:
                // We don't handle deletes for DriverCalc right now
                return;
            case FORM:
                uri = FormTable.contentUri;
                break;
            case INSPECTION:
                uri = InspectionTable.inspectionUri;
                break;
            case DRIVER_DAILY:
                uri = DriverDailyTable.driverDailyUri;
                break;
            case DRIVER_HISTORY:
                uri = DriverHistoryTable.driverHistoryUri;
                break;
            case ACCOUNT_PROPERTY:
                uri = AccountPropertyTable.contentUri;
                break;
            case USER_PREFERENCE:
                uri = UserPreferenceTable.contentUri;
                break;
            case DRIVER_DAILY_DOCUMENT:
                uri = DriverDailyDocumentTable.contentUri;
                break;

            // Any type without a case lands here and is skipped, including ALL when objectType was
            // omitted from a delete message.
            default:
                Log.e(TAG, "Unknown delete objectType: " + type.toString());
                return;
        }

        // A server id with no matching local row deletes nothing and raises no error.
        getContentResolver().delete(uri, "server_id=?", new String[]{String.valueOf(serverId)});
    }


    @SuppressWarnings("deprecation")
    private void showNotification(String msg, Bundle msgData) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, GcmActivityDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(msgData);
        // Request code 0 keeps this pending intent apart from the dispatch one, which uses code 1.
        // FLAG_UPDATE_CURRENT replaces its extras with the latest notice.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(DrawableIds.ic_stat_cloud)
                .setContentTitle("GCM Notification")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setTicker(msg)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setAutoCancel(true);

        notificationBuilder.setContentIntent(pendingIntent);
        // Both deleted-message and send-error notices use id 0, so a newer notice replaces an
        // older one that is still showing.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
