/*
 * Converts ELD malfunction and diagnostic event rows to EldMalfunction objects and back, and
 * answers per-asset questions about them. It can find an event by its exact begin time, list a
 * type within a window, fetch the latest of a type, and check whether malfunction or diagnostic
 * events are still open. A row counts as open while end_timestamp is NULL. Every query except
 * endOpenVbusConnections skips rows whose rest_state is DELETING. insertMalfunction closes a prior
 * open VbusConnected record and inserts the new one in a single applyBatch.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.provider.AuthorityResolver;
import com.solnonia.vtlib.provider.EldMalfunctionTable;
import com.solnonia.vtlib.util.EnumParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class EldMalfunctionProvider extends BaseModelProvider {

    private static final String TAG = EldMalfunctionProvider.class.getSimpleName();

    public EldMalfunctionProvider(Context context) {
        super(context, EldMalfunctionTable.contentUri);
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        return containsAllColumns(new String[]{
                "_id",
                "last_mod_date",
                "rest_state",
                "server_id",
                "version_num",
                "asset_id",
                "begin_timestamp",
                "driver_history_uuid",
                "end_timestamp",
                "event_type",
                "user_id"
        }, projection);
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        EldMalfunction malfunction = (EldMalfunction) model;
        return toValues(malfunction);
    }

    @Override
    public IModel toModel(Cursor c) {
        return readMalfunction(c);
    }

    /**
     * Reads the cursor's current row through EldMalfunction.Builder and, unlike
     * DriverHistoryProvider, reads the shared id, sync and version columns itself rather than
     * delegating them to the base class.
     */
    public EldMalfunction readMalfunction(Cursor cursor) {

        EldMalfunction.Builder malfunctionBuilder = new EldMalfunction.Builder();

        malfunctionBuilder.id(cursor.getLong(cursor.getColumnIndex("_id")));

        // A NULL server_id is turned into 0 rather than left unset on the builder.
        if (cursor.isNull(cursor.getColumnIndex("server_id")))
            malfunctionBuilder.serverId(0L);
        else
            malfunctionBuilder.serverId(cursor.getLong(cursor.getColumnIndex("server_id")));

        malfunctionBuilder.lastModDate(new DateTime(cursor.getLong(cursor.getColumnIndex("last_mod_date"))));
        // A rest_state that is missing or does not parse falls back to NONE, which is passed to
        // EnumParser as the default.
        malfunctionBuilder.restState(EnumParser.parseEnum(RestState.class, cursor.getString(cursor.getColumnIndex("rest_state")), RestState.NONE));

        // The version column may be absent from the projection
        int versionNumIdx = cursor.getColumnIndex("version_num");
        if (versionNumIdx >= 0) malfunctionBuilder.versionNum(cursor.getLong(versionNumIdx));

        malfunctionBuilder.assetId(cursor.getLong(cursor.getColumnIndex("asset_id")));
        malfunctionBuilder.beginTimestamp(new DateTime(cursor.getLong(cursor.getColumnIndex("begin_timestamp"))));

        if (!cursor.isNull(cursor.getColumnIndex("driver_history_uuid")))
            malfunctionBuilder.driverHistoryUuid(UUID.fromString(cursor.getString(cursor.getColumnIndex("driver_history_uuid"))));

        if (!cursor.isNull(cursor.getColumnIndex("end_timestamp")))
            malfunctionBuilder.endTimestamp(new DateTime(cursor.getLong(cursor.getColumnIndex("end_timestamp"))));

        // A NULL event_type leaves the builder's type unset, while text that does not parse falls
        // back to ClearYM as the EnumParser default.
        if (!cursor.isNull(cursor.getColumnIndex("event_type")))
            malfunctionBuilder.eventType(EnumParser.parseEnum(EventType.class, cursor.getString(cursor.getColumnIndex("event_type")), EventType.ClearYM));

        malfunctionBuilder.userId(cursor.getLong(cursor.getColumnIndex("user_id")));

        return malfunctionBuilder.build();
    }

    /**
     * begin_timestamp is required, so a null getBeginTimestamp() throws NullPointerException. The
     * uuid, end time and type go through putValue as optional values.
     */
    public ContentValues toValues(EldMalfunction malfunc) {
        ContentValues values = toBaseContentValues(malfunc);
        values.put("asset_id", malfunc.getAssetId());
        values.put("begin_timestamp", malfunc.getBeginTimestamp().getMillis());
        putValue(values, "driver_history_uuid", malfunc.getDriverHistoryUUID());
        putValue(values, "end_timestamp", malfunc.getEndTimestamp());
        putValue(values, "event_type", malfunc.getEventType());
        values.put("user_id", malfunc.getUserId());
        return values;
    }

    /**
     * Matches the begin time to the exact millisecond, so a time that differs by even 1 ms finds
     * nothing. If several rows match, the one with the lowest _id is returned.
     */
    public EldMalfunction findByAssetTypeTime(long assetId, EventType eventType, DateTime time) {

        List<String> selectionClauses = new ArrayList<>();
        selectionClauses.add("asset_id==?");
        selectionClauses.add("begin_timestamp==?");
        selectionClauses.add("event_type==?");
        selectionClauses.add("rest_state!=?");

        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(String.valueOf(assetId));
        selectionArgs.add(String.valueOf(time.getMillis()));
        selectionArgs.add(eventType.name());
        selectionArgs.add(RestState.DELETING.name());

        String selection = TextUtils.join(" and ", selectionClauses);
        Cursor cursor = getContentResolver().query(EldMalfunctionTable.contentUri, null, selection, selectionArgs.toArray(new String[selectionArgs.size()]),
                "_id ASC LIMIT 1");

        return (EldMalfunction) readOne(cursor);
    }

    /**
     * Returns the asset's events of one type that begin at or after start and either end before
     * end or are still open, newest begin first. With start=1000 and end=2000, a row spanning 1500
     * to 2500 is excluded, but a row beginning at 1500 with no end is included.
     */
    public List<EldMalfunction> findByTypeInRange(EventType eventType, DateTime start, DateTime end, long assetId) {

        List<String> selectionClauses = new ArrayList<>();
        selectionClauses.add("asset_id==?");
        selectionClauses.add("event_type==?");
        selectionClauses.add("begin_timestamp>=?");
        selectionClauses.add("(end_timestamp<? OR end_timestamp IS NULL)");
        selectionClauses.add("rest_state!=?");

        String selection = TextUtils.join(" and ", selectionClauses);

        String[] selectionArgs = new String[]{String.valueOf(assetId), eventType.name(), String.valueOf(start.getMillis()), String.valueOf(end.getMillis()), RestState.DELETING.name()};

        String sortOrder = "begin_timestamp DESC";

        Cursor cursor = getContentResolver().query(EldMalfunctionTable.contentUri, null, selection, selectionArgs, sortOrder);

        return readList(cursor);
    }

    /**
     * Stamps a copy of the malfunction with the asset, eventTime as its begin time and the user,
     * then inserts it. If the asset's latest VbusConnected record is still open, an update closing
     * it at eventTime goes into the same batch first. assetId must be non-null, because
     * findLatestByType takes a primitive long.
     */
    public Uri insertMalfunction(EldMalfunction malfunction, DateTime eventTime, long userId, Long assetId) {

        // If there's a previous vbus connected record, close that record out.
        EldMalfunction previousVbusConnectedMalfunction = findLatestByType(assetId, EventType.VbusConnected);

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        if ((previousVbusConnectedMalfunction != null) && (previousVbusConnectedMalfunction.getEndTimestamp() == null)) {
            // Builds an updated copy of the previous record in which only endTimestamp changes, to
            // eventTime.
            EldMalfunction.Builder malBuilder = new EldMalfunction.Builder(previousVbusConnectedMalfunction);
            malBuilder.endTimestamp(eventTime);
            addUpdateOperation(ops, malBuilder.build());
        }

        EldMalfunction.Builder builder = new EldMalfunction.Builder(malfunction);
        builder.assetId(assetId);
        builder.beginTimestamp(eventTime);
        builder.userId(userId);

        addInsertOperation(ops, builder.build());

        Uri result = null;
        try {
            ContentProviderResult[] operationResults = getContentResolver().applyBatch(AuthorityResolver.authority, ops);
            // The insert is the last operation added, so the last result holds its uri. The id is
            // parsed from the uri's last path segment, so ".../42" gives 42, and is set on the
            // caller's object. On either caught exception the id is left as it was and the method
            // returns null.
            result = operationResults[operationResults.length - 1].uri;
            long recordId = Long.parseLong(result.getLastPathSegment());
            malfunction.setId(recordId);
        } catch (RemoteException | OperationApplicationException ex) {
            Log.e(TAG, "Error inserting record", ex);
            result = null;
        }

        return result;
    }

    // Terminates all open vbus connections
    public int endOpenVbusConnections() {

        ContentValues cv = new ContentValues();
        cv.put("end_timestamp", DateTime.now().getMillis());

        List<String> selectionClauses = new ArrayList<>();
        selectionClauses.add("event_type in ('" + EventType.VbusConnected + "','" + EventType.VbusConnected + "')");
        selectionClauses.add("end_timestamp IS NULL");

        String wc = TextUtils.join(" and ", selectionClauses);

        return getContentResolver().update(EldMalfunctionTable.contentUri, cv, wc, null);
    }

    /**
     * Reports whether any open event of the seven Mal types exists on any asset for any user.
     * LIMIT 1 keeps the query to a single row because only existence matters.
     */
    public boolean hasActiveMalfunction() {

        List<String> selectionClauses = new ArrayList<>();

        selectionClauses.add("event_type in ('"
                + EventType.MalPower + "','" + EventType.MalSync + "','" + EventType.MalTime + "','"
                + EventType.MalPos + "','" + EventType.MalRecord + "','" + EventType.MalTransfer + "','"
                + EventType.MalOther + "')"
        );

        selectionClauses.add("rest_state!=?");
        selectionClauses.add("end_timestamp IS NULL");

        String selection = TextUtils.join(" and ", selectionClauses);

        String[] selectionArgs = {RestState.DELETING.name()};
        Cursor c = getContentResolver().query(EldMalfunctionTable.contentUri, null, selection, selectionArgs, "_id ASC LIMIT 1");
        return readOne(c) != null;
    }

    public boolean hasActiveDiagnostic(long userId, long assetId) {

        List<String> selectionClauses = new ArrayList<>();

        selectionClauses.add("event_type in ('"
                + EventType.DiagPower + "','" + EventType.DiagSync + "','" + EventType.DiagMissing + "','"
                + EventType.DiagTransfer + "','" + EventType.DiagUnidentified + "','" + EventType.DiagOther + "')");

        // DiagUnidentified events pass this clause whatever their user_id, so an open unidentified
        // diagnostic on the asset counts for every user.
        selectionClauses.add("(user_id==? OR event_type=='" + EventType.DiagUnidentified + "')");
        selectionClauses.add("asset_id==?");
        selectionClauses.add("rest_state!=?");
        selectionClauses.add("end_timestamp IS NULL");

        String selection = TextUtils.join(" and ", selectionClauses);

        // Arguments are in placeholder order: user_id, asset_id, rest_state.
        String[] selectionArgs = {String.valueOf(userId), String.valueOf(assetId), RestState.DELETING.name()};
        Cursor c = getContentResolver().query(EldMalfunctionTable.contentUri, null, selection, selectionArgs, "_id ASC LIMIT 1");

        return readOne(c) != null;
    }

    /**
     * Returns the asset's event of this type with the latest begin_timestamp, whether or not it
     * has ended. insertMalfunction relies on this result to decide whether a VbusConnected record
     * still needs closing.
     */
    public EldMalfunction findLatestByType(long assetId, EventType type) {

        List<String> selectionParameters = new ArrayList<>();
        selectionParameters.add("event_type==?");
        selectionParameters.add("asset_id==?");
        selectionParameters.add("rest_state!=?");

        String selection = TextUtils.join(" and ", selectionParameters);

        String[] selectionArgs = {type.name(), String.valueOf(assetId), RestState.DELETING.name()};
        Cursor c = getContentResolver().query(EldMalfunctionTable.contentUri, null, selection, selectionArgs, "begin_timestamp DESC LIMIT 1");

        return (EldMalfunction) readOne(c);
    }

    /**
     * Same filter as findLatestByType with the added end_timestamp IS NULL condition, so it
     * reports only whether an open event of the type exists.
     */
    public boolean hasOpenOfType(long assetId, EventType type) {

        List<String> selectionParameters = new ArrayList<>();
        selectionParameters.add("event_type==?");
        selectionParameters.add("asset_id==?");
        selectionParameters.add("rest_state!=?");
        selectionParameters.add("end_timestamp IS NULL");

        String selection = TextUtils.join(" and ", selectionParameters);

        String[] selectionArgs = {type.name(), String.valueOf(assetId), RestState.DELETING.name()};
        Cursor c = getContentResolver().query(EldMalfunctionTable.contentUri, null, selection, selectionArgs, "begin_timestamp DESC Limit 1");
        return (readOne(c) != null);
    }
}
