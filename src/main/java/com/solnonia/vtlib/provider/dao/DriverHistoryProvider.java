/*
 * Converts driver history records between content-provider cursor rows and IDriverHistory models,
 * and runs the queries that fetch them by user, asset, uuid, time range or change-request status.
 * readHistory and toValues mirror each other: times are stored as epoch milliseconds, enums by
 * name, booleans as integers, and co-driver lists as comma-joined strings. The toModel and
 * toContentValues overrides route to these two methods, and the base class handles the columns
 * common to all models. Every finder is limited to one user and skips rows whose rest_state is
 * DELETING or whose deleted_at is set.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.provider.DriverHistoryTable;
import com.solnonia.vtlib.util.EnumParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

public class DriverHistoryProvider extends BaseModelProvider {

    private final String TAG = DriverHistoryProvider.class.getSimpleName();

    public DriverHistoryProvider(Context context) {
        super(context, DriverHistoryTable.driverHistoryUri);
    }

    @Override
    public boolean supportsProjection(String[] projection) {

        // Checks the requested projection against the fixed list of driver history columns below,
        // through the base class's containsAllColumns.
        return containsAllColumns(
                new String[]{"_id", "last_mod_date", "rest_state", "server_id", "version_num", "asset_id",
                        "certification_count", "certification_date", "data_check", "diagnostic_indicator",
                        "distance_last_gps_km", "edit_reason_code", "engine_hours", "event_time", "event_type",
                        "location", "latitude", "longitude", "malfunction_indicator", "note", "odometer_km",
                        "record_origin", "record_status", "related_uuid", "shipping_docs_manifest_no", "trailer_numbers",
                        "transition_from_id", "user_id", "username", "vin", "use_cycle_reset", "change_requested_by",
                        "deleted_at", "driver_edit", "uuid", "valid_begin_time", "valid_end_time"
                }, projection);
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        IDriverHistory record = (IDriverHistory) model;
        return toValues(record);
    }

    @Override
    public IModel toModel(Cursor c) {
        return readHistory(c);
    }

    /**
     * Builds a DriverHistory from the row the cursor is currently on; the caller must position the
     * cursor first. Columns that may hold NULL are guarded with isNull so the model keeps its own
     * default, while the remaining columns are read directly with the plain Cursor getters.
     */
    public IDriverHistory readHistory(Cursor cursor) {

        IDriverHistory driverHistory = new DriverHistory();
        // Lets the base class fill the columns shared by all models before the history-specific
        // ones are read.
        populateFromCursor(cursor, driverHistory);

        if (!cursor.isNull(cursor.getColumnIndex("asset_id")))
            driverHistory.setAssetId(cursor.getLong(cursor.getColumnIndex("asset_id")));
        driverHistory.setCertificationCount(cursor.getInt(cursor.getColumnIndex("certification_count")));
        if (!cursor.isNull(cursor.getColumnIndex("certification_date")))
            driverHistory.setCertificationDate(LocalDate.parse(cursor.getString(cursor.getColumnIndex("certification_date"))));

        // Co-driver ids are kept as one comma-joined string, so "12,34" splits into [12, 34]; a
        // piece that is not a number makes Long.parseLong throw NumberFormatException.
        if (!cursor.isNull(cursor.getColumnIndex("co_driver_user_ids"))) {
            String[] coIds = cursor.getString(cursor.getColumnIndex("co_driver_user_ids")).split(",");
            List<Long> coUserIds = new ArrayList<Long>(coIds.length);
            for (String coId : coIds) {
                coUserIds.add(Long.parseLong(coId));
            }
            driverHistory.setCoDriverUserIds(coUserIds);
        }

        if (!cursor.isNull(cursor.getColumnIndex("co_driver_usernames"))) {
            String[] coUsernames = cursor.getString(cursor.getColumnIndex("co_driver_usernames")).split(",");
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to give
            // the model a list it can grow.
            driverHistory.setCoDriverUsernames(new ArrayList<>(Arrays.asList(coUsernames)));
        }

        driverHistory.setDataCheck(cursor.getInt(cursor.getColumnIndex("data_check")));
        // Booleans are stored as integers, and any non-zero value reads back as true.
        driverHistory.setDiagnosticIndicator(cursor.getInt(cursor.getColumnIndex("diagnostic_indicator")) != 0);
        driverHistory.setDistanceLastGpsKm(cursor.getDouble(cursor.getColumnIndex("distance_last_gps_km")));
        if (!cursor.isNull(cursor.getColumnIndex("edit_reason_code")))
            driverHistory.setEditReasonCode(cursor.getString(cursor.getColumnIndex("edit_reason_code")));
        if (!cursor.isNull(cursor.getColumnIndex("engine_hours")))
            driverHistory.setEngineHours(new Duration(cursor.getLong(cursor.getColumnIndex("engine_hours"))));
        driverHistory.setEventTime(new DateTime(cursor.getLong(cursor.getColumnIndex("event_time"))));
        // Plain valueOf is used here with no fallback, so a stored name that matches no EventType
        // constant throws IllegalArgumentException.
        driverHistory.setEventType(EventType.valueOf(cursor.getString(cursor.getColumnIndex("event_type"))));
        driverHistory.setLocation(cursor.getString(cursor.getColumnIndex("location")));
        if (!cursor.isNull(cursor.getColumnIndex("latitude")))
            driverHistory.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        if (!cursor.isNull(cursor.getColumnIndex("longitude")))
            driverHistory.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));

        driverHistory.setMalfunctionIndicator(cursor.getInt(cursor.getColumnIndex("malfunction_indicator")) != 0);
        driverHistory.setNote(cursor.getString(cursor.getColumnIndex("note")));
        driverHistory.setOdometerKm(cursor.getDouble(cursor.getColumnIndex("odometer_km")));
        // Origin and status pass Driver and Active to EnumParser as fallback values, unlike
        // event_type above.
        driverHistory.setRecordOrigin(EnumParser.parseEnum(RecordOrigin.class, cursor.getString(cursor.getColumnIndex("record_origin")), RecordOrigin.Driver));
        driverHistory.setRecordStatus(EnumParser.parseEnum(RecordStatus.class, cursor.getString(cursor.getColumnIndex("record_status")), RecordStatus.Active));

        // UUID.fromString throws IllegalArgumentException if the stored text is not a valid UUID.
        if (!cursor.isNull(cursor.getColumnIndex("related_uuid")))
            driverHistory.setRelatedUuid(UUID.fromString(cursor.getString(cursor.getColumnIndex("related_uuid"))));
        driverHistory.setShippingDocsManifestNo(cursor.getString(cursor.getColumnIndex("shipping_docs_manifest_no")));
        driverHistory.setTrailerNumbers(cursor.getString(cursor.getColumnIndex("trailer_numbers")));
        if (!cursor.isNull(cursor.getColumnIndex("transition_from_id")))
            driverHistory.setTransitionFromId(cursor.getLong(cursor.getColumnIndex("transition_from_id")));

        driverHistory.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
        driverHistory.setUsername(cursor.getString(cursor.getColumnIndex("username")));
        driverHistory.setVin(cursor.getString(cursor.getColumnIndex("vin")));
        driverHistory.setUseCycleReset(cursor.getInt(cursor.getColumnIndex("use_cycle_reset")) != 0);

        if (!cursor.isNull(cursor.getColumnIndex("change_requested_by")))
            driverHistory.setChangeRequestedBy(cursor.getLong(cursor.getColumnIndex("change_requested_by")));

        if (!cursor.isNull(cursor.getColumnIndex("deleted_at")))
            driverHistory.setDeletedAt(new DateTime(cursor.getLong(cursor.getColumnIndex("deleted_at"))));

        driverHistory.setDriverEdited(cursor.getInt(cursor.getColumnIndex("driver_edit")) != 0);

        if (!cursor.isNull(cursor.getColumnIndex("uuid")))
            driverHistory.setUuid(UUID.fromString(cursor.getString(cursor.getColumnIndex("uuid"))));
        // valid_begin_time is read without a null check, while valid_end_time is optional. A
        // record whose end time is NULL stays open, which is the condition findActiveByAsset
        // filters on.
        driverHistory.setValidBeginTime(new DateTime(cursor.getLong(cursor.getColumnIndex("valid_begin_time"))));
        if (!cursor.isNull(cursor.getColumnIndex("valid_end_time")))
            driverHistory.setValidEndTime(new DateTime(cursor.getLong(cursor.getColumnIndex("valid_end_time"))));

        return driverHistory;
    }

    /**
     * Writes the reverse of readHistory. Optional object fields go through the base class's
     * putValue, and required fields go straight into ContentValues.
     */
    public ContentValues toValues(IDriverHistory driverHistory) {

        ContentValues values = toBaseContentValues(driverHistory);
        putValue(values, "asset_id", driverHistory.getAssetId());
        values.put("certification_count", driverHistory.getCertificationCount());
        putValue(values, "certification_date", driverHistory.getCertificationDate());

        // Co-driver columns are written only for non-empty lists, for example [12, 34] becomes
        // "12,34". A null or empty list leaves the key out entirely, so an update through these
        // values leaves the stored column unchanged.
        if ((driverHistory.getCoDriverUserIds() != null) && (driverHistory.getCoDriverUserIds().size() > 0)) {
            values.put("co_driver_user_ids", TextUtils.join(",", driverHistory.getCoDriverUserIds()));
        }

        if ((driverHistory.getCoDriverUsernames() != null) && (driverHistory.getCoDriverUsernames().size() > 0)) {
            values.put("co_driver_usernames", TextUtils.join(",", driverHistory.getCoDriverUsernames()));
        }
        values.put("data_check", driverHistory.getDataCheck());
        values.put("diagnostic_indicator", driverHistory.isDiagnosticIndicator());
        values.put("distance_last_gps_km", driverHistory.getDistanceLastGpsKm());
        values.put("edit_reason_code", driverHistory.getEditReasonCode());
        putValue(values, "engine_hours", driverHistory.getEngineHours());
        // event_time, event_type, record_origin, record_status and valid_begin_time are required
        // here: if any of their getters returns null, the call that follows throws
        // NullPointerException.
        values.put("event_time", driverHistory.getEventTime().getMillis());
        values.put("event_type", driverHistory.getEventType().name());
        values.put("location", driverHistory.getLocation());

        // NaN marks an unknown coordinate and is stored as SQL NULL. readHistory then skips that
        // column, and the model keeps its own default.
        if (Double.isNaN(driverHistory.getLatitude()))
            values.putNull("latitude");
        else
            values.put("latitude", driverHistory.getLatitude());

        if (Double.isNaN(driverHistory.getLongitude()))
            values.putNull("longitude");
        else
            values.put("longitude", driverHistory.getLongitude());

        values.put("malfunction_indicator", driverHistory.isMalfunctionIndicator());
        values.put("note", driverHistory.getNote());
        values.put("odometer_km", driverHistory.getOdometerKm());
        values.put("record_origin", driverHistory.getRecordOrigin().name());
        values.put("record_status", driverHistory.getRecordStatus().name());
        putValue(values, "related_uuid", driverHistory.getRelatedUuid());
        values.put("shipping_docs_manifest_no", driverHistory.getShippingDocsManifestNo());
        values.put("trailer_numbers", driverHistory.getTrailerNumbers());
        putValue(values, "transition_from_id", driverHistory.getTransitionFromId());
        values.put("user_id", driverHistory.getUserId());
        values.put("username", driverHistory.getUsername());
        values.put("vin", driverHistory.getVin());
        // These flags are written as explicit 1 or 0 integers, which match the non-zero test
        // readHistory uses.
        values.put("use_cycle_reset", driverHistory.isUseCycleReset() ? 1 : 0);
        putValue(values, "change_requested_by", Long.valueOf(driverHistory.getChangeRequestedBy()));
        putValue(values, "deleted_at", driverHistory.getDeletedAt());
        values.put("driver_edit", driverHistory.isDriverEdited() ? 1 : 0);
        putValue(values, "uuid", driverHistory.getUuid());
        values.put("valid_begin_time", driverHistory.getValidBeginTime().getMillis());
        putValue(values, "valid_end_time", driverHistory.getValidEndTime());

        return values;
    }

    @Override
    public List<IDriverHistory> findAllForUser(long userId) {
        String[] selectionArgs = {RestState.DELETING.name(), String.valueOf(userId)};
        String selection = "rest_state!=? AND user_id==? AND deleted_at is null";
        Cursor c = getContentResolver().query(DriverHistoryTable.driverHistoryUri, null, selection, selectionArgs, null);
        return readList(c);
    }

    /**
     * Returns the open, Active duty-status records on one asset for the user of the background
     * account in AccountSessionManager, not for a caller-supplied user. Open means valid_end_time
     * is NULL, and the event type must be one of the nine listed types.
     */
    public List<IDriverHistory> findActiveByAsset(long assetId) {

        long userId = AccountSessionManager.getInstance(getContext()).getBackgroundAccount().getUserPrefs().getUserId();
        List<String> selectionParams = new ArrayList<>();

        // Each constant is concatenated through its toString and single-quoted into an SQL IN list
        // of the form ('a','b',...), so these types are inlined into the SQL rather than bound as
        // arguments.
        String inEventTypes = "(" + "'" + EventType.OffDuty + "'" + ","
                + "'" + EventType.Sleeper + "'" + ","
                + "'" + EventType.Driving + "'" + ","
                + "'" + EventType.OnDuty + "'" + ","
                + "'" + EventType.WaitingAtSite + "'" + ","
                + "'" + EventType.PersonalUse + "'" + ","
                + "'" + EventType.ClearPU + "'" + ","
                + "'" + EventType.YardMoves + "'" + ","
                + "'" + EventType.ClearYM + "'" + ")";

        List<String> selectionClauses = new ArrayList<>();
        selectionClauses.add("event_type in " + inEventTypes);
        selectionClauses.add("asset_id==?");
        selectionClauses.add("rest_state!=?");
        selectionClauses.add("user_id==?");
        selectionClauses.add("record_status==?");
        selectionClauses.add("valid_end_time is null");
        selectionClauses.add("deleted_at is null");

        // Arguments are added in the same order as the ? placeholders above: asset_id, rest_state,
        // user_id, record_status. Reordering either list pairs the values with the wrong columns.
        selectionParams.add(String.valueOf(assetId));
        selectionParams.add(RestState.DELETING.name());
        selectionParams.add(String.valueOf(userId));
        selectionParams.add(RecordStatus.Active.name());

        String selectionStr = TextUtils.join(" and ", selectionClauses);
        String[] selectionArgs = selectionParams.toArray(new String[selectionParams.size()]);

        Cursor c = getContentResolver().query(DriverHistoryTable.driverHistoryUri, null, selectionStr, selectionArgs, null);
        return readList(c);
    }

    /**
     * Returns the user's Active record with the latest event_time. LIMIT 1 is carried in the
     * sort-order string because this ContentResolver.query overload has no limit argument.
     */
    public IDriverHistory findLatestForUser(long userId) {

        String[] selectionArgs = {RecordStatus.Active.name(), RestState.DELETING.name(), String.valueOf(userId)};

        List<String> selectionClauses = new ArrayList<>();
        selectionClauses.add("record_status==?");
        selectionClauses.add("rest_state!=?");
        selectionClauses.add("user_id==?");
        selectionClauses.add("deleted_at is null");

        String selection = TextUtils.join(" and ", selectionClauses);
        Cursor c = getContentResolver().query(DriverHistoryTable.driverHistoryUri, null, selection, selectionArgs, "event_time DESC LIMIT 1");
        return (IDriverHistory) readOne(c);
    }

    /**
     * Looks up one user's record by uuid; uuid must be non-null because toString is called on it.
     * If several rows share the uuid, the one with the latest valid_begin_time is returned.
     */
    public IDriverHistory findByUuid(long userId, UUID uuid) {

        String[] selectionArgs = {RestState.DELETING.name(), String.valueOf(userId), uuid.toString()};

        List<String> selectionClauses = new ArrayList<>();
        selectionClauses.add("rest_state!=?");
        selectionClauses.add("user_id==?");
        selectionClauses.add("uuid==?");
        selectionClauses.add("deleted_at IS NULL");

        String selection = TextUtils.join(" and ", selectionClauses);
        Cursor cursor = getContentResolver().query(DriverHistoryTable.driverHistoryUri, null, selection, selectionArgs, "valid_begin_time DESC LIMIT 1");
        return (IDriverHistory) readOne(cursor);
    }

    /**
     * Returns the user's InactiveChangeRequested records, oldest event_time first. Ties are broken
     * by valid_begin_time. Next, "valid_end_time is null" evaluates to 0 for rows that have an end
     * time, so those rows sort ahead of open rows, and finally rows are ordered by valid_end_time
     * itself.
     */
    public List<IDriverHistory> findPendingChangeRequests(long userId) {

        String[] selectionArgs = {RecordStatus.InactiveChangeRequested.name(), RestState.DELETING.name(), String.valueOf(userId)};

        List<String> selectionClauses = new ArrayList<>();
        selectionClauses.add("record_status==?");
        selectionClauses.add("rest_state!=?");
        selectionClauses.add("user_id==?");
        selectionClauses.add("deleted_at IS NULL");

        String selection = TextUtils.join(" and ", selectionClauses);
        Cursor cursor = getContentResolver().query(
                getUri(),
                null,
                selection,
                selectionArgs,
                "event_time ASC, valid_begin_time ASC, valid_end_time is null ASC, valid_end_time ASC"
        );

        return readList(cursor);
    }

    /**
     * Returns the user's records on any of the given assets whose event_time falls in the
     * half-open window [after, before). An event at exactly before is excluded.
     */
    public List<IDriverHistory> findByAssetsInRange(long userId, Long[] assetIds, DateTime after, DateTime before) {

        String[] assetIdsStr = new String[assetIds.length];
        for (int i = 0; i < assetIds.length; i++) {
            assetIdsStr[i] = String.valueOf(assetIds[i]);
        }

        // Asset ids are inlined into the SQL as numbers, so {5, 9} becomes "(5,9)". The time
        // bounds, by contrast, are bound as millisecond strings in the order user_id, rest_state,
        // lower bound, upper bound.
        String assets = "(" + TextUtils.join(",", assetIdsStr) + ")";
        String[] selectionArgs = {String.valueOf(userId), RestState.DELETING.name(), String.valueOf(after.getMillis()), String.valueOf(before.getMillis())};

        List<String> selectionClauses = new ArrayList<>();
        selectionClauses.add("asset_id in " + assets);
        selectionClauses.add("user_id==?");
        selectionClauses.add("rest_state!=?");
        selectionClauses.add("event_time>=?");
        selectionClauses.add("event_time<?");
        selectionClauses.add("deleted_at is null");

        String selection = TextUtils.join(" and ", selectionClauses);
        Cursor c = getContentResolver().query(DriverHistoryTable.driverHistoryUri, null, selection, selectionArgs, null);
        return readList(c);
    }
}
