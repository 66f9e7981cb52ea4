/*
 * Exposes one SQLite database through Android's ContentProvider interface: each content URI path
 * is registered with an integer code, and each code is mapped to a table name. Query, insert,
 * update and delete all follow the same route: match the URI to a code, pick the table with
 * getTableName, build and run the SQL, then notify observers of the URI unless its query string is
 * exactly "doNotNotify". Bare paths address a whole table, paths ending in a number address one
 * row by _ID, and a few join and summary paths run their own SQL instead. All operations share the
 * dbHelper field, which resetDatabase replaces, and applyBatch runs a list of operations inside
 * one transaction on that helper's writable database.
 */
package com.solnonia.vtlib.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.vtlib.error.SqlErrorException;
import com.solnonia.vtlib.provider.dao.AccountPropertyProvider;
import com.solnonia.vtlib.provider.dao.AssetEventProvider;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.BaseModelProvider;
import com.solnonia.vtlib.provider.dao.ConnectionStatusDao;
import com.solnonia.vtlib.provider.dao.DriverCalcDao;
import com.solnonia.vtlib.provider.dao.DriverDailyDao;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentDao;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.provider.dao.FactDao;
import com.solnonia.vtlib.provider.dao.JobSiteDao;
import com.solnonia.vtlib.provider.dao.MileageDao;
import com.solnonia.vtlib.provider.dao.RequestMetricDao;
import com.solnonia.vtlib.provider.dao.UserDao;
import com.solnonia.vtlib.provider.dao.UserPreferenceDao;
import com.solnonia.vtlib.provider.dao.VbusDataAdapter;
import com.solnonia.vtlib.provider.dao.VtAccountDao;
import com.solnonia.vtlib.provider.dao.WorkOrderAdapter;
import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutAdapter;
import com.solnonia.vtlib.provider.dao.ZoneAdapter;
import com.solnonia.vtlib.provider.forms.FormFieldProvider;
import com.solnonia.vtlib.provider.forms.FormProvider;
import com.solnonia.vtlib.provider.forms.InspectionItemDbAdapter;
import com.solnonia.vtlib.provider.forms.InspectionProvider;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;

import java.util.ArrayList;

public class VtProvider extends ContentProvider {

    /**
     * Used only by applyBatch, to tag the error it logs before rethrowing.
     */
    private static final String logTag = VtProvider.class.getSimpleName();

    /**
     * Every path below is registered under this authority, so a URI with any other authority gets
     * UriMatcher.NO_MATCH and is rejected by every method.
     */
    private static final String authority = AuthorityResolver.authority;

    /**
     * Built once in the static block and afterwards only read. Each code it returns is switched on
     * again in getType, query, delete, insert, update and getTableName, so a new path must be
     * added to each of those switches or those methods will throw for it.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Created in onCreate and replaced by resetDatabase. Each method asks it for a database on
     * every call instead of keeping one, so calls made after a reset use the new helper.
     */
    private VtLibDatabaseHelper dbHelper;

    static {
        // NO_MATCH (-1) is what match returns for any unregistered path. No switch in this class
        // has a case for it, so such a URI ends in an exception in every method.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Codes mostly come in pairs: the lower code is the whole table and the next code is one
        // row, where "#" matches only digits. For example "asset" gives 11 and "asset/42" gives
        // 12, with 42 later used as the _ID.
        uriMatcher.addURI(authority, "asset", 11);
        uriMatcher.addURI(authority, "asset/#", 12);

        // The "_field" tables and asset_to_form have only a table code and no row path, so their
        // rows can only be reached through a selection.
        uriMatcher.addURI(authority, "asset_field", 13);

        uriMatcher.addURI(authority, "asset_to_form", 14);

        uriMatcher.addURI(authority, "asset_event", 21);
        uriMatcher.addURI(authority, "asset_event/#", 22);

        uriMatcher.addURI(authority, "device_manager_connection_status", 31);
        uriMatcher.addURI(authority, "device_manager_connection_status/#", 32);

        uriMatcher.addURI(authority, "driver_calc", 41);
        uriMatcher.addURI(authority, "driver_calc/#", 42);

        uriMatcher.addURI(authority, "driver_daily", 51);
        uriMatcher.addURI(authority, "driver_daily/#", 52);

        uriMatcher.addURI(authority, "daily_field", 53);

        uriMatcher.addURI(authority, "driver_daily_document", 61);
        uriMatcher.addURI(authority, "driver_daily_document/#", 62);

        uriMatcher.addURI(authority, "media_driver_daily_document", 63);
        uriMatcher.addURI(authority, "media_driver_daily_document/#", 64);

        uriMatcher.addURI(authority, "driver_history", 71);
        uriMatcher.addURI(authority, "driver_history/#", 72);
        // The join paths carry no table mapping of their own; query hands the caller's selection
        // string to rawQuery as the whole SQL statement.
        uriMatcher.addURI(authority, "driver_history_JOIN_driver_history", 73);
        uriMatcher.addURI(authority, "driver_history_JOIN_driver_history/#", 74);

        uriMatcher.addURI(authority, "eld_malfunction", 81);
        uriMatcher.addURI(authority, "eld_malfunction/#", 82);

        uriMatcher.addURI(authority, "fact", 91);
        uriMatcher.addURI(authority, "fact/#", 92);

        uriMatcher.addURI(authority, "fact_field", 93);

        // Because "#" matches digits only, this literal second segment cannot be taken for a row
        // id of "fact/#".
        uriMatcher.addURI(authority, "fact/fact_join_fields", 94);

        uriMatcher.addURI(authority, "form", 101);
        uriMatcher.addURI(authority, "form/#", 102);

        uriMatcher.addURI(authority, "media_form", 103);
        uriMatcher.addURI(authority, "media_form/#", 104);

        uriMatcher.addURI(authority, "form_item", 111);
        uriMatcher.addURI(authority, "form_item/#", 112);

        uriMatcher.addURI(authority, "inspection_item", 131);
        uriMatcher.addURI(authority, "inspection_item/#", 132);
        // A summary path over inspection_item; query answers it with a grouped count rather than
        // plain rows.
        uriMatcher.addURI(authority, "inspection_item/area", 133);
        uriMatcher.addURI(authority, "inspection_item/inspection_item_join_inspection", 136);

        uriMatcher.addURI(authority, "inspection", 121);
        uriMatcher.addURI(authority, "inspection/#", 122);

        uriMatcher.addURI(authority, "inspection_field", 123);
        uriMatcher.addURI(authority, "inspection/inspection_join_fields", 124);

        uriMatcher.addURI(authority, "media_inspection", 134);
        uriMatcher.addURI(authority, "media_inspection/#", 135);

        uriMatcher.addURI(authority, "jobsite", 141);
        uriMatcher.addURI(authority, "jobsite/#", 142);

        uriMatcher.addURI(authority, "jobsite_field", 143);

        // logged_in_user has only a table path, so single rows are reached by selection.
        uriMatcher.addURI(authority, "logged_in_user", 151);

        uriMatcher.addURI(authority, "mileage", 161);
        uriMatcher.addURI(authority, "mileage/#", 162);

        uriMatcher.addURI(authority, "request_metric", 171);
        uriMatcher.addURI(authority, "request_metric/#", 172);

        uriMatcher.addURI(authority, "user", 181);
        uriMatcher.addURI(authority, "user/#", 182);

        uriMatcher.addURI(authority, "user_preference", 191);
        uriMatcher.addURI(authority, "user_preference/#", 192);

        uriMatcher.addURI(authority, "vbus_data", 201);
        uriMatcher.addURI(authority, "vbus_data/#", 202);

        uriMatcher.addURI(authority, "vbus_data_field", 203);

        uriMatcher.addURI(authority, "workorder", 211);
        uriMatcher.addURI(authority, "workorder/#", 212);

        uriMatcher.addURI(authority, "workorder_field", 213);

        uriMatcher.addURI(authority, "workorder_check", 224);
        uriMatcher.addURI(authority, "workorder_check/#", 225);

        uriMatcher.addURI(authority, "media_workorder", 226);
        uriMatcher.addURI(authority, "media_workorder/#", 227);

        uriMatcher.addURI(authority, "zone", 231);
        uriMatcher.addURI(authority, "zone/#", 232);

        //account_property
        uriMatcher.addURI(authority, "account_property", 1);
        // Registration order does not affect matching here, since every path string is distinct,
        // so these lowest codes can be added last.
        uriMatcher.addURI(authority, "account_property/#", 2);
    }

    /**
     * Returns a "vnd.android.cursor.dir/..." type for table codes and a
     * "vnd.android.cursor.item/..." type for row codes. Any code without a case in this switch,
     * NO_MATCH included, skips the switch and reaches the UnsupportedOperationException at the end
     * instead of returning null.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/account_properties";
            case 2:
                return "vnd.android.cursor.item/account_property";
            case 11:
                return "vnd.android.cursor.dir/assets";
            case 12:
                return "vnd.android.cursor.item/asset";
            case 14:
                return "vnd.android.cursor.dir/asset_forms";
            case 21:
                return "vnd.android.cursor.dir/asset_events";
            case 22:
                return "vnd.android.cursor.item/asset_event";
            case 31:
                return "vnd.android.cursor.dir/device_manager_connection_statuses";
            case 32:
                return "vnd.android.cursor.item/device_manager_connection_status";
            case 41:
                return "vnd.android.cursor.dir/driver_calcs";
            case 42:
                return "vnd.android.cursor.item/driver_calc";
            case 51:
                return "vnd.android.cursor.dir/driver_dailys";
            case 52:
                return "vnd.android.cursor.item/driver_daily";
            case 61:
                return "vnd.android.cursor.dir/driver_daily_documents";
            case 62:
                return "vnd.android.cursor.item/driver_daily_document";
            case 63:
                return "vnd.android.cursor.dir/driver_daily_document_medias";
            case 64:
                return "vnd.android.cursor.item/driver_daily_document_media";
            case 71:
                return "vnd.android.cursor.dir/driver_histories";
            case 72:
                return "vnd.android.cursor.item/driver_history";
            case 81:
                return "vnd.android.cursor.dir/monitors";
            case 82:
                return "vnd.android.cursor.item/monitor";
            case 91:
                return "vnd.android.cursor.dir/facts";
            case 92:
                return "vnd.android.cursor.item/fact";
            case 101:
                return "vnd.android.cursor.dir/forms";
            case 102:
                return "vnd.android.cursor.item/form";
            case 103:
                return "vnd.android.cursor.dir/form_medias";
            case 104:
                return "vnd.android.cursor.item/form_media";
            case 111:
                return "vnd.android.cursor.dir/form_item_templates";
            case 112:
                return "vnd.android.cursor.item/form_item_template";
            case 121:
                return "vnd.android.cursor.dir/inspections";
            case 122:
                return "vnd.android.cursor.item/inspection";
            case 131:
                return "vnd.android.cursor.dir/fields";
            case 132:
                return "vnd.android.cursor.item/field";
            case 134:
                return "vnd.android.cursor.dir/medias";
            case 135:
                return "vnd.android.cursor.item/media";
            case 123:
                return "vnd.android.cursor.dir/inspection_fields";
            case 133:
                return "vnd.android.cursor.dir/area";
            case 141:
                return "vnd.android.cursor.dir/jobsites";
            case 142:
                return "vnd.android.cursor.item/jobsite";
            case 151:
                return "vnd.android.cursor.dir/logged_in_users";
            case 161:
                return "vnd.android.cursor.dir/mileages";
            case 162:
                return "vnd.android.cursor.item/mileage";
            case 171:
                return "vnd.android.cursor.dir/request_metrics";
            case 172:
                return "vnd.android.cursor.item/request_metric";
            case 181:
                return "vnd.android.cursor.dir/users";
            case 182:
                return "vnd.android.cursor.item/user";
            case 191:
                return "vnd.android.cursor.dir/user_preferences";
            case 192:
                return "vnd.android.cursor.item/user_preference";
            case 211:
                return "vnd.android.cursor.dir/workorders";
            case 212:
                return "vnd.android.cursor.item/workorder";
            case 224:
                return "vnd.android.cursor.dir/workorder_checks";
            case 225:
                return "vnd.android.cursor.item/workorder_check";
            case 226:
                return "vnd.android.cursor.dir/workorder_medias";
            case 227:
                return "vnd.android.cursor.item/workorder_media";
        }
        // Reached only when no case above returned, so the method never returns null.
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; no query runs here. Returning true reports that the provider
        // loaded.
        dbHelper = new VtLibDatabaseHelper(getContext());

        return true;
    }

    /**
     * Closes the current helper first so no connection stays open while the database is deleted,
     * then installs a new helper. Because every operation fetches its database from dbHelper on
     * each call, later calls open the freshly created database.
     */
    public void resetDatabase() {
        dbHelper.close();
        VtLibDatabaseHelper.deleteDatabase(getContext());
        dbHelper = new VtLibDatabaseHelper(getContext());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Collects the table and any _ID filter for the shared query at the end of this method;
        // cases that return early either use it on their own or ignore it.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        int uriCode = uriMatcher.match(uri);

        // Opened before the switch because the raw join cases and the area summary query it
        // directly instead of going through the shared query.
        SQLiteDatabase readableDatabase =  dbHelper.getReadableDatabase();

        String sortOrderFinal;
        Cursor cursor;

        // Each case either sets the table, an optional _ID filter and a sort order and then breaks
        // to the shared query, or runs its own query and returns early. Every early return still
        // registers the notification URI on the cursor it returns.
        switch (uriCode) {
            case 1:
                // Throws IllegalArgumentException before any SQL runs when the model provider
                // rejects the requested columns. A new provider object is built for each check.
                checkProjection(new AccountPropertyProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = sortOrder;
                break;
            case 2:
                checkProjection(new AccountPropertyProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                // SQLiteQueryBuilder joins this clause with the caller's selection using AND, for
                // example "account_property/7" with selection "name = ?" filters on both (_ID =7)
                // and (name = ?). The id is always digits because "#" matched it.
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 11:
                checkProjection(new AssetProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                // Assets default to a case-insensitive name order when the caller passes null or
                // an empty sort; any non-empty sortOrder replaces it entirely.
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "name COLLATE NOCASE ASC" : sortOrder;
                break;
            case 12:
                checkProjection(new AssetProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            // The field tables are queried with no projection check and only the caller's own sort
            // order.
            case 13:
            case 53:
            case 93:
            case 123:
            case 143:
            case 203:
            case 213:
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = sortOrder;
                break;
            // asset_to_form is also not projection-checked but gets the same default name ordering
            // as assets.
            case 14:
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "name COLLATE NOCASE ASC" : sortOrder;
                break;
            case 21:
                checkProjection(new AssetEventProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                // Most table codes fall back to "_id ASC", which lists rows in insertion order for
                // ascending ids.
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 22:
                checkProjection(new AssetEventProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 31:
                checkProjection(new ConnectionStatusDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 32:
                checkProjection(new ConnectionStatusDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 41:
                checkProjection(new DriverCalcDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 42:
                checkProjection(new DriverCalcDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 51:
                checkProjection(new DriverDailyDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                // Driver dailies default to chronological order by their date column.
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "date ASC" : sortOrder;
                break;
            case 52:
                checkProjection(new DriverDailyDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());

                sortOrderFinal = sortOrder;
                break;
            case 61:
                checkProjection(new DriverDailyDocumentDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                // Documents default to grouping by document_type.
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "document_type ASC" : sortOrder;
                break;
            case 62:
                checkProjection(new DriverDailyDocumentDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            // The driver daily document media paths have no model provider check, so any
            // projection reaches SQLite unchanged.
            case 63:
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 64:
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 71:
                checkProjection(new DriverHistoryProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));

                // Default history order: by event time, then by begin time, then rows that have an
                // end time before rows without one, then by end time. "valid_end_time is null" is
                // 0 or 1, so for two rows with equal event and begin times, one ending at 100 and
                // one with a null end, the row ending at 100 comes first.
                String historyOrder = "event_time ASC, " +
                        "valid_begin_time ASC, " + "valid_end_time is null ASC, " +
                        "valid_end_time ASC";

                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? historyOrder : sortOrder;
                break;
            case 72:
                checkProjection(new DriverHistoryProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 73:
                // Query, don't append where clause. This is a join.
                cursor = readableDatabase.rawQuery(selection, selectionArgs);
                // Projection, sortOrder and the table mapping are not used here; the caller's
                // selection must be a complete SQL statement, bound with selectionArgs. Observers
                // are registered on this join URI itself.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            // Handled exactly like the plain join path; the trailing number in the URI is not
            // read.
            case 74:
                cursor = readableDatabase.rawQuery(selection, selectionArgs);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            case 81:
                checkProjection(new EldMalfunctionProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 82:
                checkProjection(new EldMalfunctionProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 91:
                checkProjection(new FactDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 92:
                checkProjection(new FactDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            // Raw SQL from the caller, with the same rules as the driver history join.
            case 94:
                cursor = readableDatabase.rawQuery(selection, selectionArgs);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            case 101:
                checkProjection(new FormProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 102:
                checkProjection(new FormProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 103:
                // The media tables share one adapter type; the factory picks the form variant here
                // and the work order variant further down.
                checkProjection(MediaDbAdapter.createForForms(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 104:
                checkProjection(MediaDbAdapter.createForForms(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 111:
                checkProjection(new FormFieldProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 112:
                checkProjection(new FormFieldProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 121:
                checkProjection(new InspectionProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 122:
                checkProjection(new InspectionProvider(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 124:
                // Query, don't append where clause. This is a join.
                cursor = readableDatabase.rawQuery(selection, selectionArgs);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            case 131:
                checkProjection(new InspectionItemDbAdapter(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 132:
                checkProjection(new InspectionItemDbAdapter(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 133:
                checkProjection(new InspectionItemDbAdapter(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                // Returns one row per (form_name, area) group: the area, how many rows in the
                // group have a non-null area, a count that adds 1 for every row except those whose
                // value is the text 'null', and the form name. The caller's projection and
                // sortOrder are not used; selection and selectionArgs filter rows before grouping.
                // Ordering puts groups with area 'Finish' last, so areas Cab, Finish, Tires in
                // form A and Cab in form B come out as A/Cab, A/Tires, B/Cab, A/Finish.
                cursor = builder.query(
                        readableDatabase,
                        new String[]{ "area", "count(area)", "sum(case when value = 'null' then 0 else 1 end)",
                                      "form_name" },
                        selection,
                        selectionArgs,
                        "form_name, area",
                        null,
                        "case when area='Finish' then 1 else 0 end, form_name, area",
                        null);
                // Observers are registered on the summary URI itself.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            // Inspection media paths have no projection check, like the other field and media
            // tables without a model provider.
            case 134:
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 135:
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            // Same raw SQL rules as the other join paths.
            case 136:
                // Query, don't append where clause. This is a join.
                cursor = readableDatabase.rawQuery(selection, selectionArgs);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            case 141:
                checkProjection(new JobSiteDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 142:
                checkProjection(new JobSiteDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 151:
                checkProjection(new VtAccountDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                // Logged-in users default to ordering by email.
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "email ASC" : sortOrder;
                break;
            case 161:
                checkProjection(new MileageDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                // Mileage defaults to newest first by start time, unlike the ascending defaults
                // elsewhere.
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "start_time DESC" : sortOrder;
                break;
            case 162:
                checkProjection(new MileageDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            // Request metrics and users have no default order, so a null sortOrder leaves row
            // order to SQLite.
            case 171:
                checkProjection(new RequestMetricDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = sortOrder;
                break;
            case 172:
                checkProjection(new RequestMetricDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 181:
                checkProjection(new UserDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = sortOrder;
                break;
            case 182:
                checkProjection(new UserDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 191:
                checkProjection(new UserPreferenceDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 192:
                checkProjection(new UserPreferenceDao(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 201:
                checkProjection(new VbusDataAdapter(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                // Vehicle bus rows default to ascending timestamp order.
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "timestamp ASC" : sortOrder;
                break;
            case 202:
                checkProjection(new VbusDataAdapter(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 211:
                checkProjection(new WorkOrderAdapter(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 212:
                checkProjection(new WorkOrderAdapter(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 224:
                checkProjection(new WorkOrderCheckInOutAdapter(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 225:
                checkProjection(new WorkOrderCheckInOutAdapter(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 226:
                checkProjection(MediaDbAdapter.createForWorkorders(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 227:
                checkProjection(MediaDbAdapter.createForWorkorders(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            case 231:
                checkProjection(new ZoneAdapter(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                sortOrderFinal = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
                break;
            case 232:
                checkProjection(new ZoneAdapter(getContext()), projection);
                builder.setTables(getTableName(uriCode));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                sortOrderFinal = sortOrder;
                break;
            // Registered codes with no case here end up in this branch too, not only NO_MATCH.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The shared query for every case that broke out of the switch: no GROUP BY or HAVING, and
        // a null projection returns all columns. sortOrderFinal is assigned on every path that
        // reaches here, since the other cases return or throw first.
        cursor = builder.query(readableDatabase, projection, selection, selectionArgs, null, null, sortOrderFinal);
        // Lets a loader or observer watching this URI be told when a later insert, update or
        // delete notifies the same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriCode = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Stays 0 only when the delete matches nothing; every unmatched code throws before
        // reaching the notification step.
        int rowsDeleted = 0;
        switch (uriCode) {
            case 1:
            case 11:
            case 13:
            case 14:
            case 21:
            case 31:
            case 51:
            case 41:
            case 53:
            case 61:
            case 63:
            case 71:
            case 81:
            case 91:
            case 93:
            case 101:
            case 103:
            case 111:
            case 121:
            case 123:
            case 131:
            case 134:
            case 141:
            case 143:
            case 151:
            case 161:
            case 171:
            case 181:
            case 191:
            case 201:
            case 203:
            case 211:
            case 213:
            case 224:
            case 226:
            case 231:
                // Only getTableName's mapping decides the table, so each code listed here must
                // have a case there.
                rowsDeleted = db.delete(getTableName(uriCode), selection, selectionArgs);
                break;

            case 2:
            case 12:
            case 22:
            case 32:
            case 52:
            case 42:
            case 62:
            case 64:
            case 72:
            case 82:
            case 92:
            case 102:
            case 104:
            case 112:
            case 122:
            case 132:
            case 135:
            case 142:
            case 162:
            case 172:
            case 182:
            case 192:
            case 202:
            case 212:
            case 225:
            case 227:
            case 232:
                // The last segment is the digits matched by "#", for example "5" from "asset/5".
                String id = uri.getLastPathSegment();

                // With no selection, selectionArgs are dropped because the built clause has no
                // placeholders. With one, "asset/5" plus "status = ?" and args ["x"] deletes where
                // "_ID =5 and status = ?" is true, with "x" bound to the placeholder.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete(getTableName(uriCode), "_ID = " +  id, null);
                } else {
                    rowsDeleted = db.delete(getTableName(uriCode), "_ID =" + id + " and " +  selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Callers may suppress change notifications with the query "doNotNotify"
        boolean doNotify = !"doNotNotify".equals(uri.getQuery());
        // Notification fires only when something was actually deleted and the caller did not pass
        // "doNotNotify"; the null observer means no observer is skipped, and false means no sync
        // to network is requested.
        if (rowsDeleted > 0 && doNotify) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }

        return rowsDeleted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriCode = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        assert db != null;
        long id;
        Uri retUri;

        switch (uriCode) {
            case 1:
            case 11:
            case 13:
            case 14:
            case 21:
            case 31:
            case 41:
            case 51:
            case 53:
            case 61:
            case 63:
            case 71:
            case 81:
            case 91:
            case 93:
            case 101:
            case 103:
            case 111:
            case 121:
            case 123:
            case 131:
            case 134:
            case 141:
            case 143:
            case 151:
            case 161:
            case 171:
            case 181:
            case 191:
            case 201:
            case 203:
            case 211:
            case 213:
            case 224:
            case 226:
            case 231:
                try {
                    // insertOrThrow raises SQLException instead of returning -1, and that
                    // exception is rewrapped as SqlErrorException carrying the values, the URI and
                    // the cause.
                    id = db.insertOrThrow(getTableName(uriCode), null, values);
                } catch (SQLException e) {
                    throw new SqlErrorException(values, "Problem while inserting into uri: " + uri, e);
                }
                // A row id of 0 or below is treated as failure too and raises the same
                // SqlErrorException, with no cause attached.
                if (id > 0) {
                    boolean doNotify = !"doNotNotify".equals(uri.getQuery());
                    // Observers of the table URI are told before the row URI is built, and only
                    // when the caller did not pass "doNotNotify".
                    if (doNotify) {
                        getContext().getContentResolver().notifyChange(uri, null, false);
                    }
                    // For example an insert into "asset" that gets row id 9 returns ".../asset/9",
                    // which the matcher maps to the row code 12.
                    retUri = ContentUris.withAppendedId(uri, id);
                } else {
                    throw new SqlErrorException(values, "Problem while inserting into uri: " + uri, null);
                }
                break;
            case 2:
            case 12:
            case 22:
            case 32:
            case 42:
            case 62:
            case 64:
            case 52:
            case 72:
            case 82:
            case 92:
            case 102:
            case 104:
            case 112:
            case 122:
            case 135:
            case 132:
            case 142:
            case 162:
            case 172:
            case 182:
            case 192:
            case 202:
            case 212:
            case 225:
            case 227:
            case 232:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return retUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriCode = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Stays 0 when nothing matched, which suppresses the notification below.
        int rowsUpdated = 0;
        switch (uriCode) {
            case 1:
            case 11:
            case 13:
            case 14:
            case 21:
            case 31:
            case 41:
            case 51:
            case 53:
            case 61:
            case 63:
            case 71:
            case 81:
            case 91:
            case 93:
            case 101:
            case 103:
            case 111:
            case 121:
            case 123:
            case 131:
            case 134:
            case 141:
            case 143:
            case 151:
            case 161:
            case 171:
            case 181:
            case 191:
            case 201:
            case 203:
            case 211:
            case 213:
            case 224:
            case 226:
            case 231:
                // values is passed through unchanged; which columns it may hold is up to the table
                // schema, not this method.
                rowsUpdated = db.update(getTableName(uriCode), values, selection, selectionArgs);
                break;

            case 2:
            case 12:
            case 22:
            case 32:
            case 42:
            case 62:
            case 64:
            case 52:
            case 72:
            case 82:
            case 92:
            case 102:
            case 104:
            case 112:
            case 122:
            case 135:
            case 132:
            case 142:
            case 162:
            case 172:
            case 182:
            case 192:
            case 202:
            case 212:
            case 225:
            case 227:
            case 232:
                String id = uri.getLastPathSegment();

                // As in delete, an empty selection drops selectionArgs. "user/3" with "name = ?"
                // and ["a"] updates where "_ID =3 and name = ?" is true.
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update(getTableName(uriCode), values, "_ID = " +  id, null);
                } else {
                    rowsUpdated = db.update(getTableName(uriCode), values, "_ID =" + id + " and " +  selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Same suppression rule as delete and insert: only the exact query string "doNotNotify"
        // turns notification off, so an extra parameter on the URI would leave it on.
        boolean doNotify = !"doNotNotify".equals(uri.getQuery());
        if (rowsUpdated > 0 && doNotify) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }

        return rowsUpdated;
    }

    /**
     * Maps a URI code to its table; table and row codes of a pair give the same name, and the area
     * summary code shares inspection_item. Codes with no case, such as the join codes 73, 74, 94,
     * 124 and 136 or NO_MATCH, return null; query returns early for those join codes before
     * calling this.
     */
    private String getTableName(int uriCode) {
        String table = null;

        switch (uriCode) {
            case 1:
            case 2:
                table = "account_property";
                break;
            case 11:
            case 12:
                table = "asset";
                break;
            case 13:
                table = "asset_field";
                break;
            case 14:
                table = "asset_to_form";
                break;
            case 21:
            case 22:
                table = "asset_event";
                break;
            case 31:
            case 32:
                table = "device_manager_connection_status";
                break;
            case 41:
            case 42:
                table = "driver_calc";
                break;
            case 51:
            case 52:
                table = "driver_daily";
                break;
            case 53:
                table = "daily_field";
                break;
            case 61:
            case 62:
                table = "driver_daily_document";
                break;
            case 63:
            case 64:
                table = "media_driver_daily_document";
                break;
            case 71:
            case 72:
                table = "driver_history";
                break;
            case 81:
            case 82:
                table = "eld_malfunction";
                break;
            case 91:
            case 92:
                table = "fact";
                break;
            case 93:
                table = "fact_field";
                break;
            case 101:
            case 102:
                table = "form";
                break;
            case 103:
            case 104:
                table = "media_form";
                break;
            case 111:
            case 112:
                table = "form_item";
                break;
            case 121:
            case 122:
                table = "inspection";
                break;
            case 123:
                table = "inspection_field";
                break;
            case 131:
            case 132:
            case 133:
                table = "inspection_item";
                break;
            case 134:
            case 135:
                table = "media_inspection";
                break;
            case 141:
            case 142:
                table = "jobsite";
                break;
            case 143:
                table = "jobsite_field";
                break;
            case 151:
                table = "logged_in_user";
                break;
            case 161:
            case 162:
                table = "mileage";
                break;
            case 171:
            case 172:
                table = "request_metric";
                break;
            case 181:
            case 182:
                table = "user";
                break;
            case 191:
            case 192:
                table = "user_preference";
                break;
            case 201:
            case 202:
                table = "vbus_data";
                break;
            case 203:
                table = "vbus_data_field";
                break;
            case 211:
            case 212:
                table = "workorder";
                break;
            case 213:
                table = "workorder_field";
                break;
            case 224:
            case 225:
                table = "workorder_check";
                break;
            case 226:
            case 227:
                table = "media_workorder";
                break;
            case 231:
            case 232:
                table = "zone";
                break;
        }

        return table;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Results are sized to the list and filled in order, so operation i can back-reference
        // only results 0 to i-1 that are already filled.
        int numOperations = operations.size();
        ContentProviderResult[] results = new ContentProviderResult[numOperations];
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();

        try {
            for (int i = 0; i < numOperations; i++) {
                // The results array and index i let apply substitute earlier returned ids into
                // this operation before it runs.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only when every operation finished without throwing; it marks the work so
            // that endTransaction commits instead of rolling back.
            db.setTransactionSuccessful();
        } catch (OperationApplicationException e) {
            // Only OperationApplicationException is logged here before it is rethrown; other
            // exceptions pass through unlogged but still roll back through the finally block.
            Log.e(logTag, "An error occurred while performing a batch update.", e);
            throw e;
        } finally {
            // Always runs, closing the transaction on success and on failure alike.
            db.endTransaction();
        }

        return results;
    }

    /**
     * Delegates the column check to the model provider's supportsProjection, which decides what
     * counts as valid; the type parameter only ties the provider to its model type. A rejection
     * becomes an IllegalArgumentException thrown before any SQL runs.
     */
    private <T extends IModel> void checkProjection(BaseModelProvider<T> modelProvider, String[] uuProjection) {
        if (!modelProvider.supportsProjection(uuProjection)) {
            throw new IllegalArgumentException("Unknown columns in projection");
        }
    }
}
