/*
 * Builds and evolves the local SQLite schema behind the library's provider. String constants each
 * hold one CREATE TABLE statement, some with CREATE INDEX statements appended, and small
 * clause-building helpers assemble them. onCreate runs every constant in turn. onUpgrade applies a
 * numbered migration step for each version between the stored version and the current one, then
 * queues an expedited full sync for the primary logged-in account when one is found. onDowngrade
 * drops every table and recreates the schema, and onOpen turns on foreign-key enforcement on
 * writable connections so the ON DELETE CASCADE clauses take effect. The context stored at
 * construction is shared by the migrations that look up accounts, write shared preferences and
 * register sync requests.
 */
package com.solnonia.vtlib.provider;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncPriority;
import com.solnonia.vtlib.sync.syncadapter.SyncRequest;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestBuilder;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.VtUtils;

import java.util.Arrays;

/**
 * SQLiteOpenHelper decides which callback runs by comparing the version stored in the file with
 * DATABASE_VERSION. Every schema change therefore needs two edits: the table constant used by
 * onCreate, and a new upgrade step called from onUpgrade.
 */
public class VtLibDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * The file name is passed both to the base helper and to Context.deleteDatabase, so both refer
     * to the same on-disk database.
     */
    public static final String DATABASE_NAME = "vtlib.db";

    /**
     * Raising this makes existing files run onUpgrade with their stored number as oldVersion. Each
     * increment needs its own guarded step there.
     */
    public static final int DATABASE_VERSION = 35;

    /**
     * Kept after construction so the upgrade steps can find accounts, read shared preferences and
     * reach the sync requester.
     */
    private Context mContext;
    
    /**
     * Holds two statements, the table and its server_id index, each ended by ";". It must
     * therefore go through execStatements rather than a single execSQL. Because server_id is
     * declared unique, SQLite rejects two rows with the same server id but still admits any number
     * of rows whose server_id is NULL.
     */
    private static final String ASSET_TABLE_SQL =
            "create table asset ("
				+ "_id integer primary key autoincrement," 
				+ "version_num int default 1," 
				+ "server_id int unique," 
				+ "last_mod_date int," 	
				+ "rest_state text,"
				+ "asset_group blob,"
                + "external_id text,"
                + "external_url text,"
                + "image blob,"
                + "image_url text,"
				+ "last_report int," 	
				+ "last_fact blob,"
				+ "license_plate text,"
				+ "name text," 
				+ "asset_type text,"
                + "video_url text,"
                + "vin text"
			+ ");"
			+ createIndexSql("asset_idx", "asset", "server_id");	

    /**
     * Name/value side table for assets. The composite primary key allows one value per name per
     * asset. The cascading foreign key removes these rows when their asset row is deleted while
     * foreign keys are on. Every other *_field table here follows the same pattern with its own
     * owner column.
     */
    private static final String ASSET_FIELD_TABLE_SQL =
            "create table asset_field ("
				+ "asset_id int," 
				+ "name text,"
				+ "value text,"
				+ primaryKeyClause("asset_id", "name") + ","
				+ foreignKeyClause("asset_id", "asset", "_id")
			+ ");";
	
    /**
     * Join table between assets and forms. The key on both ids means a given asset and form can be
     * linked only once, and deleting either side cascades to the link.
     */
    private static final String ASSET_TO_FORM_TABLE_SQL =
            "create table asset_to_form ("
				+ "asset_id int," 
				+ "form_id int,"
				+ primaryKeyClause("asset_id", "form_id") + ","
				+ foreignKeyClause("asset_id", "asset", "_id") + ","
				+ foreignKeyClause("form_id", "form", "_id")
			+ ");";
    
    /**
     * The statement after the table creates an index on server_id, so this constant also runs
     * through execStatements.
     */
    private static final String ASSET_EVENT_TABLE_SQL =
            "create table asset_event ("
				+ "_id integer primary key autoincrement," 
				+ "server_id int unique," 
				+ "last_mod_date int," 	
				+ "rest_state text,"
                + "asset_id int,"
				+ "asset_name text," 	
				+ "date int," 	
				+ "fact_id int,"
				+ "latitude real,"
				+ "longitude real,"
				+ "name text,"
				+ "type text,"
				+ "zone_dir text,"
				+ "zone_id int,"
				+ "zone_name int"
			+ ");"
			+ createIndexSql("assetevent_idx", "asset_event", "server_id");	

         
    /**
     * Each row references a driver_history row and is removed with it by cascade. The index is on
     * driver_history_id rather than server_id, which suits lookups by history entry.
     */
    private static final String DRIVER_CALC_TABLE_SQL =
            "create table driver_calc ("
                + "_id integer primary key autoincrement,"
                + "server_id int unique,"
                + "last_mod_date int,"
                + "rest_state text,"
                + "break_reset_timestamp int,"
                + "cycle_reset_timestamp int,"
                + "shift_reset_timestamp int,"
                + "driver_history_id int,"
                + "violations text,"
                + "user_id int,"
                + foreignKeyClause("driver_history_id", "driver_history", "_id")
            + ");"
            + createIndexSql("driver_calc_idx", "driver_calc", "driver_history_id");

    /**
     * The UNIQUE clause allows only one daily record per date for each user_id. A second insert
     * for the same pair fails unless the insert uses a conflict algorithm. version_num starts at 0
     * for rows inserted without it.
     */
    private static final String DRIVER_DAILY_TABLE_SQL =
            "create table driver_daily ("
                + "_id integer primary key autoincrement,"
                + "version_num int default 0,"
                + "server_id int unique,"
                + "last_mod_date int,"
                + "rest_state text,"
                + "can_off_duty_deferral int,"
                + "cargo text,"
                + "carrier text,"
                + "carrier_us_dot_num text,"
                + "certified int,"
                + "certify_timestamp int,"
                + "co_driver_name text,"
                + "cycle_usa text,"
                + "cycle_ca text,"
                + "date text,"
                + "driver_email text,"
                + "driver_name text,"
                + "driver_phone text,"
                + "exceptions text,"
                + "exception_remarks text,"
                + "time_zone text,"
                + "home_terminal_address text,"
                + "main_office_address text,"
                + "pdf_token text,"
                + "shipping_docs_manifest_no text,"
                + "shipping_docs_shipper_commodity text,"
                + "start_time_of_day int,"
                + "trailer text,"
                + "truck text,"
                + "driving_hours int,"
                + "on_duty_hours int,"
                + "off_duty_hours int,"
                + "user_id int,"
                + "username text,"
                + uniqueClause("date", "user_id")
            + ");"
            + createIndexSql("driver_daily_date_idx", "driver_daily", "date");

    /**
     * Per-daily name/value pairs keyed by daily_id and name. user_id is stored alongside but is
     * not part of the key.
     */
    private static final String DAILY_FIELD_TABLE_SQL =
            "create table daily_field ("
                + "daily_id int,"
                + "name text,"
                + "value text,"
                + "user_id int,"
                + primaryKeyClause("daily_id", "name") + ","
                + foreignKeyClause("daily_id", "driver_daily", "_id")
            + ");";

    /**
     * driver_daily_id is a plain column with no foreign key, so deleting a daily record does not
     * remove its documents.
     */
    private static final String DRIVER_DAILY_DOCUMENT_TABLE_SQL =
            "create table driver_daily_document ("
                + "_id integer primary key autoincrement,"
                + "version_num int default 0,"
                + "server_id int unique,"
                + "last_mod_date int,"
                + "rest_state text,"
                + "user_id int,"
                + "driver_daily_id int,"
                + "document_type text,"
                + "reference_number text,"
                + "note text"
            + ");"
            + createIndexSql("driver_daily_document_idx", "driver_daily_document", "server_id");

    /**
     * Media rows point at their document through model_reference_id and cascade away with it.
     * absolute_path holds the file location as text.
     */
    private static final String MEDIA_DRIVER_DAILY_DOCUMENT_TABLE_SQL =
            "create table media_driver_daily_document ("
                + "_id integer primary key autoincrement,"
                + "server_id int unique,"
                + "last_mod_date int,"
                + "rest_state text,"
                + "absolute_path text,"
                + "model_reference_id int,"
                + foreignKeyClause("model_reference_id", "driver_daily_document", "_id")
            + ");";

	/**
	 * Two index statements follow the table, on server_id and on uuid, so the string holds three
	 * statements. transition_from_id refers back to another row of this same table.
	 */
	private static final String DRIVER_HISTORY_TABLE_SQL =
        "create table driver_history ("
			+ "_id integer primary key autoincrement," 
            + "version_num int default 0,"
			+ "server_id int unique,"
			+ "last_mod_date int,"
            + "rest_state text,"
            + "asset_id int,"
            + "certification_count int,"
            + "certification_date text,"
            + "co_driver_user_ids text,"
            + "co_driver_usernames text,"
            + "data_check int,"
            + "diagnostic_indicator int,"
            + "distance_last_gps_km real,"
            + "edit_reason_code text,"
            + "event_time int,"
            + "event_type text,"
            + "engine_hours int,"  
            + "location text,"
            + "latitude real,"
            + "longitude real,"
            + "malfunction_indicator int,"
            + "note text,"
            + "odometer_km real,"
            + "record_origin int,"
            + "record_status text,"
            + "related_uuid text,"
            + "shipping_docs_manifest_no text,"
            + "trailer_numbers text,"
            + "transition_from_id int,"
            + "user_id int,"
            + "username text,"
            + "vin text,"
            + "use_cycle_reset int,"
            + "change_requested_by int,"
            + "deleted_at int,"
            + "driver_edit int,"
			+ "uuid text,"
			+ "valid_begin_time int,"
			+ "valid_end_time int,"
			+ foreignKeyClause("transition_from_id", "driver_history", "_id")
			+ foreignKeyClause("asset_id", "asset", "_id")
		+ ");"
		+ createIndexSql("driver_history_server_idx", "driver_history", "server_id")
		+ createIndexSql("driver_history_uuid_idx", "driver_history", "uuid");
    	
    /**
     * Links to assets by local _id, but to history entries only through the uuid text in
     * driver_history_uuid, so no cascade ties it to driver_history.
     */
    private static final String ELD_MALFUNCTION_TABLE_SQL =
        "create table eld_malfunction ("
            + "_id integer primary key autoincrement,"
            + "version_num int default 0,"
            + "server_id int unique,"
            + "last_mod_date int,"
            + "rest_state text,"
            + "asset_id int,"
            + "begin_timestamp int,"
            + "driver_history_uuid text,"
            + "end_timestamp int,"
            + "event_type text,"
            + "user_id int,"
            + foreignKeyClause("asset_id", "asset", "_id")
        + ");"
        + createIndexSql("maldiag_idx", "eld_malfunction", "server_id");

    /**
     * createIndexSql already ends each index with ";" and one more is appended here, giving ";;"
     * at the end. execStatements tolerates this because the split drops the trailing empty pieces.
     * The second index covers asset_name then event_time, which suits queries filtering by asset
     * name and ranging or ordering by time.
     */
    private static final String FACT_TABLE_SQL =
		"create table fact ("
			+ "_id integer primary key autoincrement,"
			+ "server_id int unique,"
			+ "last_mod_date int,"
			+ "rest_state text,"
			+ "asset_id int,"
			+ "asset_name text,"
			+ "external_device_id text,"
			+ "longitude real,"
			+ "latitude real,"
            + "event_time int"
        + ");"
        + createIndexSql("fact1_idx", "fact", "server_id") 
        + createIndexSql("fact2_idx", "fact", "asset_name", "event_time") + ";";

    private static final String FACT_FIELD_TABLE_SQL =
		"create table fact_field ("
			+ "fact_id int,"
			+ "name text,"
			+ "value text,"
			+ primaryKeyClause("fact_id", "name") + ","
			+ foreignKeyClause("fact_id", "fact", "_id")
		+ ");";

	/**
	 * Forms keep item and image as text columns, and version_num starts at 1 here.
	 */
	private static final String FORM_TABLE_SQL =
		"create table form ("
			+ "_id integer primary key autoincrement,"
			+ "version_num integer default 1,"
			+ "server_id int unique,"
			+ "last_mod_date int,"
			+ "rest_state text,"
			+ "description text,"
			+ "item text,"
			+ "image text,"
			+ "tag text"
		+ ");"
		+ createIndexSql("form_idx", "form", "server_id");

    /**
     * Media attached to a form, removed with the form by cascade.
     */
    private static final String MEDIA_FORM_TABLE_SQL =
        "create table media_form ("
            + "_id integer primary key autoincrement,"
            + "server_id int unique,"
            + "last_mod_date int,"
            + "rest_state text,"
            + "absolute_path text,"
            + "model_reference_id int,"
            + foreignKeyClause("model_reference_id", "form", "_id")
        + ");";

    /**
     * Template items belonging to a form. The foreign key follows the last column, so the leading
     * comma in the concatenation is what separates them.
     */
    private static final String FORM_ITEM_TABLE_SQL =
        "create table form_item ("
            + "_id integer primary key autoincrement," 
            + "server_id int unique," 
            + "last_mod_date int," 
            + "rest_state text,"
            + "area text," 
            + "description text," 
            + "form_id int," 
            + "name text," 
            + "image_name text," 
            + "type text"
            + "," + foreignKeyClause("form_id", "form", "_id")
        + ");"
        + createIndexSql("formfield_template_id_idx", "form_item", "server_id");

    /**
     * One table plus a server_id index. upgradeToVersion32 creates its replacement inspection
     * table from this same constant. A column added here therefore appears there too, but it
     * receives no copied data unless the copy list in that step names it.
     */
    private static final String INSPECTION_TABLE_SQL =
		"create table inspection ("
			+ "_id integer primary key autoincrement,"
			+ "version_num integer default 1,"
			+ "server_id int unique,"
			+ "last_mod_date int,"
			+ "rest_state text,"
			+ "address text,"
			+ "asset_id int,"
			+ "begin_time int,"
			+ "certify_message text,"
			+ "end_time int,"
			+ "inspection_type text,"
			+ "inspector_type text,"
			+ "latitude real,"
			+ "longitude real,"
            + "odometer_km real,"
            + "signature_filename text,"
			+ "request_status text,"
			+ "tag text,"
			+ "trailer_id text," 
			+ "trip_type text," 
			+ "truck_id text,"
			+ "user_id int"
		+ ");"
		+ createIndexSql("inspection_idx", "inspection", "server_id");

    private static final String INSPECTION_FIELD_TABLE_SQL =
		"create table inspection_field ("
			+ "inspection_id int,"
			+ "name text,"
			+ "value text,"
			+ primaryKeyClause("inspection_id", "name") + ","
			+ foreignKeyClause("inspection_id", "inspection", "_id")
		+ ");";

	/**
	 * Inspection results. Each row references a form and an inspection by their local _id, the
	 * latter through the inspectionId column, and is deleted with either parent.
	 */
	private static final String INSPECTION_ITEM_TABLE_SQL=
		"create table inspection_item ("
			+ "_id integer primary key autoincrement,"
			+ "server_id int unique,"
			+ "last_mod_date int,"
			+ "rest_state text,"
			+ "area text,"
			+ "description text,"
			+ "form_id int,"
			+ "inspectionId int,"
			+ "item text,"
			+ "image_name text,"
			+ "type text,"
			+ "comments text,"
			+ "form_name text,"
			+ "tag text,"
			+ "value text,"
			+ "severity text,"
			+ "repaired text,"
			+ "repair_order_num text,"
			+ "repair_comment text,"
			+ "equipment_id int,"
			+ "equipment_type text,"
			+ "vin_or_plate text,"
			+ "timeStamp int"
			+ "," + foreignKeyClause("form_id", "form", "_id")
			+ "," + foreignKeyClause("inspectionId", "inspection", "_id")
		+ ");"
		+ createIndexSql("formitem_id_idx", "inspection_item", "server_id");

    /**
     * model_reference_id here points at inspection_item rows, not at inspection, so media is tied
     * to individual items.
     */
    private static final String MEDIA_INSPECTION_TABLE_SQL =
		"create table media_inspection ("
			+ "_id integer primary key autoincrement,"
			+ "server_id int unique,"
			+ "last_mod_date int,"
			+ "rest_state text,"
			+ "absolute_path text,"
			+ "model_reference_id int,"
			+ foreignKeyClause("model_reference_id", "inspection_item", "_id")
		+ ");";
	
    /**
     * latitude and longitude are declared double, which SQLite gives REAL affinity like the real
     * columns elsewhere.
     */
    private static final String JOBSITE_TABLE_SQL = 
        "create table jobsite ("
        	+ "_id integer primary key autoincrement,"
			+ "version_num integer default 1,"
        	+ "server_id int unique,"
        	+ "last_mod_date int," 	
        	+ "rest_state text,"
        	+ "full_address text," 	
        	+ "street text,"
        	+ "city text," 	
        	+ "state text," 
        	+ "postal_code text," 
            + "country text,"
            + "image text," 
            + "latitude double,"
            + "longitude double,"
        	+ "name text," 
        	+ "note text"
        + ");"
        + createIndexSql("jobsite_server_id_idx", "jobsite", "server_id");
        

	private static final String JOBSITE_FIELD_TABLE_SQL =
		"create table jobsite_field ("
			+ "jobsite_id int,"
			+ "name text,"
			+ "value text,"
			+ primaryKeyClause("jobsite_id", "name") + ","
			+ foreignKeyClause("jobsite_id", "jobsite", "_id")
		+ ");";

    /**
     * Indexed on server_id and on start_time; the second index serves range or ordered reads by
     * start time.
     */
    private static final String MILEAGE_TABLE_SQL =
        "create table mileage ("
            + "_id integer primary key autoincrement,"
            + "server_id int unique,"
            + "last_mod_date int,"
            + "rest_state text,"
            + "is_recording int,"
            + "meters real,"
            + "start_time int,"
            + "stop_time int,"
            + "tag text"
        + ");"
        + createIndexSql("mileage_idx", "mileage", "server_id") 
        + createIndexSql("mileage_start_idx", "mileage", "start_time");

    /**
     * Metrics are kept per object type, request method and user. The UNIQUE clause allows one row
     * for each combination, so a second insert for the same combination fails unless it uses a
     * conflict algorithm such as replace.
     */
    private static final String REQUEST_METRIC_TABLE_SQL =
        "create table request_metric ("
            + "_id integer primary key autoincrement,"
            + "object_type int,"
            + "request_method text,"
            + "timestamp int,"
            + "user_id int,"
            + uniqueClause("object_type", "request_method", "user_id")
    + ");";

    private static final String USER_TABLE_SQL =
		"create table user ("
			+ "_id integer primary key autoincrement," 
			+ "server_id int unique," 
			+ "last_mod_date int," 	
			+ "rest_state text,"
			+ "email text,"
			+ "first_name text," 
			+ "last_name text,"
			+ "roles text"
		+ ");"
		+ createIndexSql("user_idx", "user", "server_id");	

    /**
     * One preference per key and user. The index leads with user_id, so reading all keys for one
     * user can use it. upgradeToVersion33 rewrites the asset-id values stored in this table.
     */
    private static final String USER_PREFERENCE_TABLE_SQL =
        "create table user_preference ("
            + "_id integer primary key autoincrement,"
            + "server_id int unique,"
            + "last_mod_date int,"
            + "rest_state text,"
            + "key text,"
            + "pref_type text,"
            + "user_id int,"
            + "string_val text"
            + "," + uniqueClause("key", "user_id")
        + ");"
        + createIndexSql("key_idx", "user_preference", "user_id", "key");

    /**
     * is_primary marks the row getLoggedInAccount looks up, matched against the value 1.
     */
    private static final String LOGGED_IN_USER_TABLE_SQL =
        "create table logged_in_user ("
            + "_id integer primary key autoincrement,"
            + "server_id int unique,"
            + "last_mod_date int,"
            + "rest_state text,"
            + "email text,"
            + "is_primary int,"
            + "is_background_service int"
        + ");";

    /**
     * A single statement with no index, so both onCreate and upgradeToVersion25 run it with
     * execSQL. The copy in upgradeToVersion25 names 14 of these columns; version_num and
     * signature_filename are the two it leaves out.
     */
    private static final String WORKORDER_TABLE_SQL =
            "create table workorder ("
                + "_id integer primary key autoincrement,"
                + "version_num integer default 1,"
                + "server_id int unique,"
                + "last_mod_date int,"
                + "rest_state text,"
                + "actual_start_time int,"
                + "actual_stop_time int,"
                + "comment text,"
                + "complete_time int,"
                + "description text,"
                + "jobsite_id int,"
                + "requested_start_time int,"
                + "signature_filename text,"
                + "total_time_worked int,"
                + "user_id int,"
                + "view_timestamp int"
                + "," + foreignKeyClause("jobsite_id", "jobsite", "_id")
                + ");";

    private static final String WORKORDER_FIELD_TABLE_SQL =
            "create table workorder_field ("
                + "workorder_id int,"
                + "name text,"
                + "value text,"
                + primaryKeyClause("workorder_id", "name") + ","
                + foreignKeyClause("workorder_id", "workorder", "_id")
            + ");";

    /**
     * Check-in and check-out times per workorder, removed with the workorder by cascade.
     */
    private static final String WORKORDER_CHECK_TABLE_SQL =
            "create table workorder_check ("
                + "_id integer primary key autoincrement,"
                + "check_in int,"
                + "check_out int,"
                + "user_email text,"
                + "workorder_id int,"
                + foreignKeyClause("workorder_id", "workorder", "_id")
        + ");";

    /**
     * Media attached to a workorder, removed by cascade with it.
     */
    private static final String MEDIA_WORKORDER_TABLE_SQL =
            "create table media_workorder ("
                + "_id integer primary key autoincrement,"
                + "server_id int unique,"
                + "last_mod_date int,"
                + "rest_state text,"
                + "absolute_path text,"
                + "model_reference_id int,"
                + foreignKeyClause("model_reference_id", "workorder", "_id")
        + ");";

    /**
     * Telemetry rows tied by cascading keys to an asset and to a driver history entry. They are
     * indexed by timestamp for time-ordered reads.
     */
    private static final String VBUS_DATA_TABLE_SQL =
            "create table vbus_data ("
                + "_id integer primary key autoincrement,"
                + "server_id int unique,"
                + "last_mod_date int,"
                + "rest_state text,"
                + "asset_id int," 
                + "battery_voltage real,"
                + "driver_history_id int," 
                + "engine_oil_pressure real,"
                + "engine_speed_rpm real,"
                + "engine_coolant_temp real,"
                + "fuel_economy real,"
                + "fuel_rate real,"
                + "engine_total_hours real,"
                + "high_res_odometer real,"
                + "ignition int,"
                + "latitude real,"
                + "longitude real,"
                + "odometer real,"
                + "parking_brake int,"
                + "pto_status int,"
                + "seat_belt int,"
                + "throttle real,"
                + "timestamp int,"
                + "fuel_total_used real,"
                + "trans_current_gear int,"
                + "trip_odometer real,"
                + "vehicle_speed real,"
                + "user_id int,"
                + "vin text"
                + "," + foreignKeyClause("asset_id", "asset", "_id")
                + "," + foreignKeyClause("driver_history_id", "driver_history", "_id")
            + ");"
            + createIndexSql("vbus_idx", "vbus_data", "timestamp");

    private static final String VBUS_DATA_FIELD_TABLE_SQL =
            "create table vbus_data_field ("
                + "vbus_data_id int,"
                + "name text,"
                + "value text,"
                + primaryKeyClause("vbus_data_id", "name") + ","
                + foreignKeyClause("vbus_data_id", "vbus_data", "_id")
            + ");";

    private static final String ZONE_TABLE_SQL =
            "create table zone ("
                + "_id integer primary key autoincrement,"
                + "server_id int unique,"
                + "last_mod_date int,"
                + "rest_state text,"
                + "center_wkt blob,"
                + "description int,"
                + "radius real,"
                + "shape_wkt blob,"
                + "title text,"
                + "units text"
            + ");";

    /**
     * Connection status intervals per user and asset. No foreign keys are declared, so these rows
     * stay when an asset is deleted.
     */
    private static final String DEVICE_MANAGER_CONNECTION_STATUS_TABLE_SQL =
        "create table device_manager_connection_status ("
            + "_id integer primary key autoincrement,"
            + "server_id int unique,"
            + "last_mod_date int,"
            + "rest_state text,"
            + "connection_status text,"
            + "begin_timestamp int,"
            + "end_timestamp int,"
            + "user_id int,"
            + "asset_id int"
        + ");";

    /**
     * Name/value store with a server_id index. upgradeToVersion31 renames the older
     * account_properties table to this name.
     */
    private static final String ACCOUNT_PROPERTY_TABLE_SQL =
            "create table account_property"
            + " (_id integer primary key autoincrement,"
            + "server_id int unique,"
            + "last_mod_date int,"
            + "rest_state text,"
            + "name text,"
            + "value text"
        + ");"
        + createIndexSql("account_properties_idx", "account_property", "server_id");

    
	/**
	 * Joins names with " ", so primaryKeyClause("asset_id", "name") yields " PRIMARY KEY (asset_id
	 * ,name)", which SQLite parses the same as the usual spacing. The leading space lets it be
	 * appended directly after a comma.
	 */
	private static String primaryKeyClause(String... fieldNames)
	{
		return " PRIMARY KEY (" + TextUtils.join(" ,", fieldNames) + ")";		
	}

	
	/**
	 * Every foreign key built here cascades deletes from the referenced row. SQLite acts on this
	 * only while foreign_keys is on for the connection, which onOpen sets. Example:
	 * foreignKeyClause("form_id", "form", "_id") gives " FOREIGN KEY(form_id) REFERENCES form(_id)
	 * ON DELETE CASCADE".
	 */
	private static String foreignKeyClause(String fromField, String toTableName, String toTableFieldName)
	{
		return " FOREIGN KEY(" + fromField + ") REFERENCES " + toTableName + "(" + toTableFieldName + ") ON DELETE CASCADE";
	}
	
	
	/**
	 * The result starts with a space and ends with ";", so it can follow a table statement's
	 * closing ");" and later be split apart again. Example: createIndexSql("fact2_idx", "fact",
	 * "asset_name", "event_time") gives " CREATE INDEX fact2_idx ON fact(asset_name,
	 * event_time);".
	 */
	private static String createIndexSql(String indexName, String tableName, String... fieldNames)
	{
		return " CREATE INDEX " + indexName + " ON " + tableName + "(" + TextUtils.join(", ", fieldNames) + ");";
	}
	
	
	/**
	 * Example: uniqueClause("date", "user_id") gives " UNIQUE(date, user_id)", a table constraint
	 * placed after the column list.
	 */
	private static String uniqueClause(String... fieldNames)
	{
		return " UNIQUE(" + TextUtils.join(", ", fieldNames) + ")";
	}
	
	
	/**
	 * Runs each statement of a string that may hold several, separated by ";".
	 */
	private static void execStatements(SQLiteDatabase db, String sql)
	{
		// The split is plain text, so it only works for SQL whose literals contain no ";", and
		// none of the constants passed here have any. Example: ASSET_TABLE_SQL splits into the
		// CREATE TABLE and then the CREATE INDEX, run in that order so the index finds its table.
		for (String statement : sql.split(";")) {
			// Skips any empty or whitespace-only piece, such as one left between adjacent
			// semicolons.
			if (!statement.trim().isEmpty()) {
				db.execSQL(statement);
			}
		}
	}
	
	
    /**
     * Static, so it can remove the file without an open helper. It returns the Context result,
     * which is false when nothing was deleted.
     */
    public static boolean deleteDatabase(Context context) 
    {
        return context.deleteDatabase(DATABASE_NAME);
    }

    
    /**
     * null as the cursor factory selects the default cursors. No database is opened until a caller
     * asks for one.
     */
    public VtLibDatabaseHelper(Context context) 
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

        
    /**
     * Runs when the file has no schema yet, inside a transaction opened by SQLiteOpenHelper, so a
     * failing statement rolls back every table created before it. Constants with appended index
     * statements go through execStatements, and single-statement ones go straight to execSQL.
     */
    @Override
    public void onCreate(SQLiteDatabase db) 
    {        
        Log.w(VtLibDatabaseHelper.class.getSimpleName(), "Creating database " + DATABASE_NAME);        
        
        // Tables that reference later tables can be created first, asset_to_form referencing form
        // for example. SQLite checks foreign-key targets when rows are written, not when the table
        // is declared.
        execStatements(db, ASSET_TABLE_SQL);
        db.execSQL(ASSET_FIELD_TABLE_SQL);
        db.execSQL(ASSET_TO_FORM_TABLE_SQL);
        execStatements(db, ASSET_EVENT_TABLE_SQL);
        execStatements(db, DRIVER_CALC_TABLE_SQL);
        execStatements(db, DRIVER_DAILY_TABLE_SQL);
        db.execSQL(DAILY_FIELD_TABLE_SQL);
        execStatements(db, DRIVER_DAILY_DOCUMENT_TABLE_SQL);
        db.execSQL(MEDIA_DRIVER_DAILY_DOCUMENT_TABLE_SQL);
        execStatements(db, DRIVER_HISTORY_TABLE_SQL);
        execStatements(db, ELD_MALFUNCTION_TABLE_SQL);
        execStatements(db, FACT_TABLE_SQL);
        db.execSQL(FACT_FIELD_TABLE_SQL);
        execStatements(db, FORM_TABLE_SQL);
        db.execSQL(MEDIA_FORM_TABLE_SQL);
        execStatements(db, FORM_ITEM_TABLE_SQL);
        execStatements(db, INSPECTION_TABLE_SQL);
        db.execSQL(INSPECTION_FIELD_TABLE_SQL);
		execStatements(db, INSPECTION_ITEM_TABLE_SQL);
		db.execSQL(MEDIA_INSPECTION_TABLE_SQL);
        execStatements(db, JOBSITE_TABLE_SQL);
        db.execSQL(JOBSITE_FIELD_TABLE_SQL);
        execStatements(db, MILEAGE_TABLE_SQL);
        db.execSQL(REQUEST_METRIC_TABLE_SQL);
        execStatements(db, USER_TABLE_SQL);
        execStatements(db, USER_PREFERENCE_TABLE_SQL);
        db.execSQL(LOGGED_IN_USER_TABLE_SQL);
        db.execSQL(WORKORDER_TABLE_SQL);
        db.execSQL(WORKORDER_CHECK_TABLE_SQL);
        db.execSQL(WORKORDER_FIELD_TABLE_SQL);
        db.execSQL(MEDIA_WORKORDER_TABLE_SQL);
        db.execSQL(ZONE_TABLE_SQL);
        db.execSQL(DEVICE_MANAGER_CONNECTION_STATUS_TABLE_SQL);
        execStatements(db, VBUS_DATA_TABLE_SQL);
        db.execSQL(VBUS_DATA_FIELD_TABLE_SQL);
        execStatements(db, ACCOUNT_PROPERTY_TABLE_SQL);
    }

    
    /**
     * Steps run in ascending order. Each runs when oldVersion is at or below the version just
     * before its target and newVersion reaches the target. Example: upgrading from 30 to 35 skips
     * steps 25 to 30 and runs 31, 32, 33, 34 and 35 in turn. From any version at or below 24,
     * every step from 25 on runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {    	
    	Log.w(
    		VtLibDatabaseHelper.class.getSimpleName(),
    		"Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data"
    	);
    	
        // All steps run inside SQLiteOpenHelper's upgrade transaction. An exception that escapes
        // any step rolls back every step run so far and leaves the stored version unchanged.
        if (oldVersion <= 24 && newVersion >= 25) {
	        upgradeToVersion25(db);
        }

        if (oldVersion <= 25 && newVersion >= 26) {
            upgradeToVersion26(db);
        }

        if (oldVersion <= 26 && newVersion >= 27) {
            upgradeToVersion27(db);
        }

        if (oldVersion <= 27 && newVersion >= 28) {
            upgradeToVersion28(db);
        }

        if (oldVersion <= 28 && newVersion >= 29) {
            upgradeToVersion29(db);
        }

        if (oldVersion <= 29 && newVersion >= 30) {
            upgradeToVersion30(db);
        }

        if (oldVersion <= 30 && newVersion >= 31) {
            upgradeToVersion31(db);
        }

        if (oldVersion <= 31 && newVersion >= 32) {
            upgradeToVersion32(db);
        }

        if (oldVersion <= 32 && newVersion >= 33) {
            upgradeToVersion33(db);
        }

        if (oldVersion <= 33 && newVersion >= 34) {
            upgradeToVersion34(db);
        }

        if (oldVersion <= 34 && newVersion >= 35) {
            upgradeToVersion35(db);
        }

        // newVersion here is always DATABASE_VERSION, since the constructor passes that constant,
        // so this branch runs on every upgrade.
        if (newVersion >= 12) {
            // If there is a logged in user, sync their account when the database is upgraded.
            Account account = getLoggedInAccount(db);
            if (account != null) {
                // Builds a request with the found account, expedited priority and full-sync mode,
                // then hands it to the SyncRequester singleton obtained from the stored context.
                SyncRequest sr = new SyncRequestBuilder().withAccount(account).withPriority(SyncPriority.SYNC_EXPEDITED).withSyncMode(SyncRequestType.FULL_SYNC).build();
                SyncRequester.getInstance(mContext).registerRequest(sr);
            }
        }
    }

    /**
     * Returns null when no logged_in_user row has is_primary equal to 1 or when that row's email
     * is null. Otherwise it returns whatever AccountUtils.findAccount gives for the email. If
     * several rows are marked primary, only the first one returned is used.
     */
    private Account getLoggedInAccount(SQLiteDatabase db) {
        String email = null;
        Account a = null;
        Cursor c = db.query("logged_in_user", new String[] { "email" }, "is_primary = ?", new String[] { "1" } , null, null, null);
        // moveToFirst returns false on an empty result, which leaves email null.
        if (c.moveToFirst()) {
            email = c.getString(0);
        }
        // The cursor is closed before the account lookup, so it is not held open during that call.
        c.close();

        if (email != null) {
            a = AccountUtils.findAccount(mContext, email);
        }

        return a;
    }

    /**
     * After the tables are dropped, onCreate builds them again at this version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On downgrade just drop all tables and create them again
        dropAllTables(db);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Drops every table onCreate makes, so the onCreate that follows meets no existing table; each
     * table's indexes go with it. IF EXISTS lets this run against files that never had some of
     * these tables.
     */
    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS asset;");
        db.execSQL("DROP TABLE IF EXISTS asset_field;");
        db.execSQL("DROP TABLE IF EXISTS asset_to_form;");
        db.execSQL("DROP TABLE IF EXISTS asset_event;");
        db.execSQL("DROP TABLE IF EXISTS fact;");
        db.execSQL("DROP TABLE IF EXISTS fact_field;");
        db.execSQL("DROP TABLE IF EXISTS jobsite;");
        db.execSQL("DROP TABLE IF EXISTS jobsite_field;");
        db.execSQL("DROP TABLE IF EXISTS mileage;");
        db.execSQL("DROP TABLE IF EXISTS eld_malfunction;");
        db.execSQL("DROP TABLE IF EXISTS request_metric;");
        db.execSQL("DROP TABLE IF EXISTS user;");
        db.execSQL("DROP TABLE IF EXISTS user_preference;");
        db.execSQL("DROP TABLE IF EXISTS logged_in_user");
        db.execSQL("DROP TABLE IF EXISTS workorder;");
        db.execSQL("DROP TABLE IF EXISTS workorder_check;");
        db.execSQL("DROP TABLE IF EXISTS workorder_field;");
        db.execSQL("DROP TABLE IF EXISTS media_workorder;");
        db.execSQL("DROP TABLE IF EXISTS zone;");
        db.execSQL("DROP TABLE IF EXISTS form;");
        db.execSQL("DROP TABLE IF EXISTS media_form;");
        db.execSQL("DROP TABLE IF EXISTS form_item;");
        db.execSQL("DROP TABLE IF EXISTS inspection_item;");
        db.execSQL("DROP TABLE IF EXISTS inspection;");
		db.execSQL("DROP TABLE IF EXISTS inspection_field;");
        db.execSQL("DROP TABLE IF EXISTS media_inspection;");
        db.execSQL("DROP TABLE IF EXISTS driver_calc;");
        db.execSQL("DROP TABLE IF EXISTS driver_daily;");
        db.execSQL("DROP TABLE IF EXISTS daily_field;");
        db.execSQL("DROP TABLE IF EXISTS driver_daily_document;");
        db.execSQL("DROP TABLE IF EXISTS media_driver_daily_document;");
        db.execSQL("DROP TABLE IF EXISTS driver_history;");
        db.execSQL("DROP TABLE IF EXISTS device_manager_connection_status;");
        db.execSQL("DROP TABLE IF EXISTS vbus_data;");
        db.execSQL("DROP TABLE IF EXISTS vbus_data_field;");
        db.execSQL("DROP TABLE IF EXISTS account_property;");
    }

    /**
     * Rebuilds workorder inside its own nested transaction, then adds inspection.odometer_km
     * separately. The rebuild has no catch, so an error there propagates out of onUpgrade, while a
     * failing ALTER at the end is only logged.
     */
    private void upgradeToVersion25(SQLiteDatabase db) {
        // Recreate the workorder table with ON DELETE CASCADE on its foreign key
        db.execSQL("PRAGMA foreign_keys=OFF;");
        db.beginTransaction();
        // Renaming keeps the old rows under workorderTemp, so they can be copied and their
        // signature column read after the new table takes the name.
        db.execSQL(String.format("ALTER TABLE %s RENAME TO %s", "workorder", "workorderTemp"));
        // The copy below leaves out version_num and signature_filename. Copied rows therefore get
        // version_num 1 from the column default and a NULL filename until the signature loop fills
        // it. In the format, %2$s to %15$s are the 14 column names, each used twice, and %16$s is
        // the temp table.
        db.execSQL(WORKORDER_TABLE_SQL); // Create workorder table with new constraints
        // Copy data back to workorder table that we need to keep
        db.execSQL(
                String.format(
                        "INSERT INTO %1$s (%2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, %10$s, %11$s, %12$s, %13$s, %14$s, %15$s) " +
                                "SELECT %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, %10$s, %11$s, %12$s, %13$s, %14$s, %15$s " +
                                "FROM %16$s",
                        "workorder",
                        "_id",
                        "server_id",
                        "last_mod_date",
                        "rest_state",
                        "actual_start_time",
                        "actual_stop_time",
                        "comment",
                        "complete_time",
                        "description",
                        "jobsite_id",
                        "requested_start_time",
                        "total_time_worked",
                        "user_id",
                        "view_timestamp",
                        "workorderTemp"
                )
        );

        // Migrate stored signatures to signature files
        Cursor c = db.query("workorderTemp", new String[] { "_id", "signature" }, "signature IS NOT NULL", null, null, null, null);
        // The moveToFirst result is ignored. On an empty result isAfterLast is already true, so
        // the loop body never runs.
        c.moveToFirst();
        while(!c.isAfterLast()) {
            // Each old base64 signature becomes a filename stored on the matching new row. The _id
            // is the same in both tables because the copy kept it.
            updateWorkOrderSignature(db, c.getLong(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("signature")));
            c.moveToNext();
        }
        c.close();
        // Dropped only after every signature has been read from it.
        db.execSQL("DROP TABLE " + "workorderTemp");

        // Marks the nested transaction successful. Its changes are committed only when
        // SQLiteOpenHelper's outer upgrade transaction commits.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.execSQL("PRAGMA foreign_keys=ON;");

        // Runs after the nested transaction ends. The catch takes any exception, so a column that
        // already exists is logged and the upgrade continues.
        try {
            db.execSQL(
                    String.format(
                            "ALTER TABLE %s ADD COLUMN %s %s;",
                            "inspection",
                            "odometer_km",
                            "real"
                    )
            );
        } catch (Exception e) {
            Log.e("VtLibDb", "Unable to add column -- possible duplicate", e);
        }
    }

    /**
     * Each ALTER goes through executeSafely. A table that already has the column, such as
     * workorder after upgradeToVersion25 recreated it, logs an error and the loop moves on to the
     * next table. The added columns default to 1, so existing rows read version 1.
     */
    private void upgradeToVersion26(SQLiteDatabase db) {
        // Add version_num columns to tables
        for (String tableName : Arrays.asList("asset", "driver_daily",
                "driver_daily_document", "driver_history", "inspection",
                "jobsite", "workorder")) {
            executeSafely(db,
                    String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1;", tableName, "version_num"),
                    String.format("Error adding column %s to table %s", "version_num", tableName));
        }

        // Add user and asset columns to device_manager_connection_status
        executeSafely(db,
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "device_manager_connection_status", "user_id"),
                String.format("Error adding column %s to table %s", "user_id", "device_manager_connection_status"));
        executeSafely(db,
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "device_manager_connection_status", "asset_id"),
                String.format("Error adding column %s to table %s", "asset_id", "device_manager_connection_status"));
    }

    /**
     * All statements share one try, so the first failure skips every statement after it, including
     * the driver_daily change at the end; a column that already exists is one such failure. Three
     * new columns are filled by copying from older ones: change_type into record_origin, duty into
     * event_type and begin_timestamp into event_time.
     */
    private void upgradeToVersion27(SQLiteDatabase db) {
        try {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "record_origin", "text"));
            db.execSQL(String.format("update %s set %s = %s;", "driver_history", "record_origin", "change_type"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "event_type", "text"));
            db.execSQL(String.format("update %s set %s = %s;", "driver_history", "event_type", "duty"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "event_time", "int"));
            db.execSQL(String.format("update %s set %s = %s;", "driver_history", "event_time", "begin_timestamp"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "username", "text"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "vin", "text"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "certification_count", "int"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "engine_hours", "int"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "distance_last_gps_km", "real"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "malfunction_indicator", "int"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "diagnostic_indicator", "int"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "data_check", "int"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "record_status", "text"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily", "username", "text"));
        } catch (Exception ex) {
            Log.e("VtLibDb", "Unable to add column -- possible duplicate", ex);
        }
    }

    /**
     * If data_check already exists, the ALTER only logs and the copy from checksum still runs.
     */
    private void upgradeToVersion28(SQLiteDatabase db) {
        executeSafely(db,
                String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history",
                        "data_check", "int"),
                String.format("Error adding column %s to table %s", "data_check", "driver_history"));
        // Copies each row's checksum into data_check. The update has its own catch, so if
        // driver_history has no checksum column the error is logged and the step ends normally.
        try {
            db.execSQL(String.format("update %s set %s = %s;", "driver_history",
                    "data_check", "checksum"));
        } catch (Exception ex) {
            Log.e("VtLibDb", "Unable to add column -- possible duplicate", ex);
        }
    }

    /**
     * The three ALTERs share one try, so if certification_date already exists, neither co-driver
     * column is added by this step.
     */
    private void upgradeToVersion29(SQLiteDatabase db) {
        try {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history",
                    "certification_date", "text"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history",
                    "co_driver_user_ids", "text"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history",
                    "co_driver_usernames", "text"));
        } catch (Exception ex) {
            Log.e("VtLibDb", "Unable to add column -- possible duplicate", ex);
        }
    }

    /**
     * Adds the same co-driver columns as upgradeToVersion29. From version 28 both steps run: step
     * 29 adds them, and here the first ALTER fails and is logged. From version 29 only this step
     * runs, and it adds them.
     */
    private void upgradeToVersion30(SQLiteDatabase db) {
        try {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history",
                    "co_driver_user_ids", "text"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history",
                    "co_driver_usernames", "text"));
        } catch (Exception ex) {
            Log.e("VtLibDb", "Unable to add column -- possible duplicate", ex);
        }
    }

    /**
     * One try covers the whole step, so any failure skips the rest of it. The exception is the
     * event_time ALTER, which is wrapped in executeSafely and can fail without stopping the step.
     * The step adds driver_history columns, replaces the older asset vbus tables with vbus_data,
     * vbus_data_field and eld_malfunction, renames account_properties, upper-cases asset types and
     * adds asset.vin.
     */
    private void upgradeToVersion31(SQLiteDatabase db) {
        try {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history",
                    "asset_id", "int"));
            executeSafely(db,
                    String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history",
                            "event_time", "int"),
                    String.format("Error adding column %s to table %s", "event_time", "driver_history"));
            // Fills event_time from the older timestamp column for every row, replacing any value
            // copied into it earlier.
            db.execSQL(String.format("update %s set %s = %s;", "driver_history",
                    "event_time", "timestamp"));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history",
                    "related_uuid", "text"));

            // IF EXISTS keeps these drops from failing on files that never had the older tables.
            db.execSQL("DROP TABLE IF EXISTS asset_vbus_data");
            db.execSQL("DROP TABLE IF EXISTS asset_vbus_data_field");
            // These CREATE statements have no IF NOT EXISTS, so they fail when the table is
            // already there, which ends the step through the catch.
            db.execSQL(VBUS_DATA_TABLE_SQL);
            db.execSQL(VBUS_DATA_FIELD_TABLE_SQL);
            db.execSQL(ELD_MALFUNCTION_TABLE_SQL);

            // Fails if account_properties is missing or account_property already exists, which
            // also skips the asset changes below.
            db.execSQL("ALTER TABLE account_properties RENAME TO account_property");
            // For example, an asset_type of 'truck' becomes 'TRUCK', and NULL stays NULL.
            db.execSQL(String.format("UPDATE %s SET %s = UPPER(%s);", "asset", "asset_type", "asset_type"));

            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "asset",
                    "vin", "text"));
            // The unqualified _id resolves to asset._id because asset_field has no _id column.
            // Each asset therefore gets the value of its own 'VIN/SN' field, and assets without
            // that field get NULL.
            db.execSQL("UPDATE asset SET vin = (select value from asset_field WHERE asset_id = _id AND name = 'VIN/SN')");
        } catch (Exception e) {
            Log.e("VtLibDb", "Unable to add column -- possible duplicate", e);
        }
    }

    /**
     * Follows the same rename, recreate, copy and migrate sequence as upgradeToVersion25, applied
     * to inspection. signature_filename is filled from the old signature column, and nothing here
     * catches an exception.
     */
    private void upgradeToVersion32(SQLiteDatabase db) {
        // Recreate the inspection table with a signature filename column
        db.execSQL("PRAGMA foreign_keys=OFF;");
        db.beginTransaction();
        db.execSQL(String.format("ALTER TABLE %s RENAME TO %s", "inspection", "inspectionTemp"));
        // The copy below names 21 columns from _id to user_id, each placed twice by position, with
        // %23$s as the source table. signature_filename is the one column of the new table it
        // leaves out.
        db.execSQL(INSPECTION_TABLE_SQL); // Create inspection table with new columns
        // Copy data back to inspection table that we need to keep
        db.execSQL(
                String.format(
                        "INSERT INTO %1$s (%2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, %10$s, %11$s, %12$s, %13$s, %14$s, %15$s, " +
                                "%16$s, %17$s, %18$s, %19$s, %20$s, %21$s, %22$s) " +
                                "SELECT %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, %10$s, %11$s, %12$s, %13$s, %14$s, %15$s, " +
                                "%16$s, %17$s, %18$s, %19$s, %20$s, %21$s, %22$s " +
                                "FROM %23$s",
                        "inspection",
                        "_id",
                        "version_num",
                        "server_id",
                        "last_mod_date",
                        "rest_state",
                        "address",
                        "asset_id",
                        "begin_time",
                        "certify_message",
                        "end_time",
                        "inspection_type",
                        "inspector_type",
                        "latitude",
                        "longitude",
                        "odometer_km",
                        "request_status",
                        "tag",
                        "trailer_id",
                        "trip_type",
                        "truck_id",
                        "user_id",
                        "inspectionTemp"
                )
        );

        // Migrate stored signatures to signature files
        Cursor c = db.query("inspectionTemp", new String[] { "_id", "signature" }, "signature IS NOT NULL", null, null, null, null);
        c.moveToFirst();
        while(!c.isAfterLast()) {
            // Ids match between inspectionTemp and inspection because the copy above kept _id.
            updateInspectionSignature(db, c.getLong(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("signature")));
            c.moveToNext();
        }
        c.close();
        db.execSQL("DROP TABLE " + "inspectionTemp");

        db.setTransactionSuccessful();
        db.endTransaction();
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    /**
     * One try spans the column add, the preference rewrite and the copy into shared preferences,
     * so a failure anywhere is logged and skips what follows. The UPDATE replaces each HOS asset
     * preference that holds a server id with the matching local asset _id. coalesce keeps the old
     * value when no asset matches, and last_mod_date is set to 0 on every such row whether or not
     * it changed.
     */
    private void upgradeToVersion33(SQLiteDatabase db) {
        try {
            // If license_plate already exists this ALTER throws, and the preference migration
            // below never runs.
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "asset", "license_plate", "text"));

            // Change HOS asset IDs in user preferences to local tablet database ID's
            db.execSQL("UPDATE user_preference SET string_val = coalesce((select _id from asset WHERE string_val = asset.server_id), string_val), last_mod_date=0 " +
                    "WHERE key IN('HOS_VEHICLE_ASSET_ID', 'HOS_TRAILER_ASSET_ID')");

            // Migrate shared preferences used
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The user id comes from the primary logged-in account, so only that user's two HOS
            // preference rows are copied.
            long userId = AccountUtils.getUserId(mContext, getLoggedInAccount(db));
            Cursor preferences = db.query("user_preference", new String[]{ "key", "string_val" }, "user_id = ? AND key IN('HOS_VEHICLE_ASSET_ID', 'HOS_TRAILER_ASSET_ID')", new String[] { String.valueOf(userId) }, null, null, null);
            try {
                preferences.moveToFirst();

                while(!preferences.isAfterLast()) {
                    // Each key is written as a long under its own name, holding the local asset
                    // _id set by the update above, and each write is applied on its own.
                    // Long.parseLong throws on a value that is not a whole number, which ends the
                    // step through the outer catch.
                    sp.edit().putLong(preferences.getString(preferences.getColumnIndex("key")), Long.parseLong(preferences.getString(preferences.getColumnIndex("string_val")))).apply();
                    preferences.moveToNext();
                }
            } finally {
                // The finally closes the cursor even when parsing throws.
                preferences.close();
            }
        } catch (Exception e) {
            Log.e("VtLibDb", "Unable to add column -- possible duplicate", e);
        }
    }

    /**
     * Three independent executeSafely calls, so a column that already exists only logs an error
     * and the others are still added.
     */
    private void upgradeToVersion34(SQLiteDatabase db) {
        executeSafely(db,
                String.format("ALTER TABLE %s ADD COLUMN %s %s;", "logged_in_user", "is_background_service", "int"),
                String.format("Error adding column %s to table %s", "is_background_service", "logged_in_user"));
        executeSafely(db,
                String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history",
                        "shipping_docs_manifest_no", "text"),
                String.format("Error adding column %s to table %s", "shipping_docs_manifest_no", "driver_history"));
        executeSafely(db,
                String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history",
                        "trailer_numbers", "text"),
                String.format("Error adding column %s to table %s", "trailer_numbers", "driver_history"));
    }

    /**
     * Adds driver_history.change_requested_by and the three hour columns of driver_daily in the
     * same independent way. New installs get the hour columns from DRIVER_DAILY_TABLE_SQL.
     */
    private void upgradeToVersion35(SQLiteDatabase db) {
        executeSafely(db,
                String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history",
                        "change_requested_by", "int"),
                String.format("Error adding column %s to table %s", "change_requested_by", "driver_history"));
        executeSafely(db,
                String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily",
                        "driving_hours", "int"),
                String.format("Error adding column %s to table %s", "driving_hours", "driver_daily"));
        executeSafely(db,
                String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily",
                        "on_duty_hours", "int"),
                String.format("Error adding column %s to table %s", "on_duty_hours", "driver_daily"));
        executeSafely(db,
                String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily",
                        "off_duty_hours", "int"),
                String.format("Error adding column %s to table %s", "off_duty_hours", "driver_daily"));
    }

    /**
     * Only SQLException is caught and logged under onErrorMessage; any other exception escapes to
     * the caller.
     */
    private void executeSafely(SQLiteDatabase db, String sql, String onErrorMessage) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.e("VtLibDb", onErrorMessage, e);
        }
    }

    /**
     * Builds a throwaway WorkOrder only to turn the decoded bitmap into a filename. That name is
     * written to signature_filename of the row with this _id, leaving its other columns untouched.
     */
    private void updateWorkOrderSignature(SQLiteDatabase db, Long id, String signature) {
        WorkOrder wo = new WorkOrder();
        // The string comes from the old signature column read during upgradeToVersion25.
        wo.setSignature(VtUtils.base64ToBitmap(signature));
        ContentValues values = new ContentValues();
        values.put("signature_filename", wo.getSignatureFilename());
        db.update("workorder", values, "_id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Mirrors updateWorkOrderSignature for inspection rows, using an Inspection instance and the
     * inspection table.
     */
    private void updateInspectionSignature(SQLiteDatabase db, Long id, String signature) {
        Inspection wo = new Inspection();
        wo.setSignature(VtUtils.base64ToBitmap(signature));
        ContentValues values = new ContentValues();
        values.put("signature_filename", wo.getSignatureFilename());
        db.update("inspection", values, "_id = ?", new String[] { String.valueOf(id) });
    }
}
