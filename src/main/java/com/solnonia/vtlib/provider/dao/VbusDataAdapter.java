/*
 * Maps vehicle-bus readings between content-provider rows and the VbusData model, and keeps each
 * record's extra key/value fields in a separate fields table keyed by vbus_data_id. toModel copies
 * each nullable column and then loads the extra fields; toContentValues writes the same columns
 * back. The insert and update builders first let the base class append the main row operation,
 * then append field operations after it in the same batch. The two dirty-record finders pick rows
 * in the DIRTY rest state that have an asset_id, split by whether the row already has a server_id.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.VbusDataTable;

import java.util.List;

import org.joda.time.DateTime;

public class VbusDataAdapter extends BaseModelProvider<VbusData> {

    public VbusDataAdapter(Context context) {
        super(context, VbusDataTable.vbusDataUri);
    }

    @Override
    public VbusData toModel(Cursor c) {
        VbusData data = new VbusData();

        // The fields lookup at the end of this method reads data.getId(), so this base step runs
        // first.
        populateFromCursor(c, data);

        // Each column is copied only when it is not NULL, so a missing reading leaves the model's
        // own default in place instead of being read as a number.
        if (!c.isNull(c.getColumnIndex("asset_id")))
            data.setAssetId(c.getLong(c.getColumnIndex("asset_id")));

        if (!c.isNull(c.getColumnIndex("driver_history_id")))
            data.setDriverHistoryId(c.getLong(c.getColumnIndex("driver_history_id")));

        if (!c.isNull(c.getColumnIndex("battery_voltage")))
            data.setBatteryVoltage(c.getDouble(c.getColumnIndex("battery_voltage")));

        if (!c.isNull(c.getColumnIndex("engine_speed_rpm")))
            data.setEngRpm(c.getDouble(c.getColumnIndex("engine_speed_rpm")));

        if (!c.isNull(c.getColumnIndex("engine_coolant_temp")))
            data.setEngCoolantTempCelsius(c.getDouble(c.getColumnIndex("engine_coolant_temp")));

        if (!c.isNull(c.getColumnIndex("engine_oil_pressure")))
            data.setEngOilPressurekPa(c.getDouble(c.getColumnIndex("engine_oil_pressure")));

        if (!c.isNull(c.getColumnIndex("engine_total_hours")))
            data.setEngTotalHours(c.getDouble(c.getColumnIndex("engine_total_hours")));

        if (!c.isNull(c.getColumnIndex("fuel_economy")))
            data.setFuelEconomy(c.getDouble(c.getColumnIndex("fuel_economy")));

        if (!c.isNull(c.getColumnIndex("fuel_total_used")))
            data.setFuelUsed(c.getDouble(c.getColumnIndex("fuel_total_used")));

        if (!c.isNull(c.getColumnIndex("fuel_rate")))
            data.setFuelRate(c.getDouble(c.getColumnIndex("fuel_rate")));

        if (!c.isNull(c.getColumnIndex("high_res_odometer")))
            data.setHighResOdometerKm(c.getDouble(c.getColumnIndex("high_res_odometer")));

        // Ignition is stored as an integer, and any positive value counts as on: 2 becomes true, 0
        // becomes false.
        if (!c.isNull(c.getColumnIndex("ignition")))
            data.setIgnition(c.getInt(c.getColumnIndex("ignition")) > 0);

        if (!c.isNull(c.getColumnIndex("latitude")))
            data.setLatitude(c.getDouble(c.getColumnIndex("latitude")));

        if (!c.isNull(c.getColumnIndex("longitude")))
            data.setLongitude(c.getDouble(c.getColumnIndex("longitude")));

        if (!c.isNull(c.getColumnIndex("odometer")))
            data.setOdometerKm(c.getDouble(c.getColumnIndex("odometer")));

        // Parking brake is kept as the raw integer, not turned into a boolean like ignition or
        // pto_status.
        if (!c.isNull(c.getColumnIndex("parking_brake")))
            data.setParkingBrake(c.getInt(c.getColumnIndex("parking_brake")));

        if (!c.isNull(c.getColumnIndex("pto_status")))
            data.setPtoStatus(c.getInt(c.getColumnIndex("pto_status")) > 0);

        // Seat belt is true only for exactly 1, unlike ignition and pto_status, which accept any
        // positive value; a stored 2 becomes false here.
        if (!c.isNull(c.getColumnIndex("seat_belt")))
            data.setSeatBelt(c.getInt(c.getColumnIndex("seat_belt")) == 1);

        if (!c.isNull(c.getColumnIndex("throttle")))
            data.setThrottle(c.getDouble(c.getColumnIndex("throttle")));

        // The timestamp is stored as epoch milliseconds and wrapped in a Joda DateTime.
        if (!c.isNull(c.getColumnIndex("timestamp")))
            data.setTimestamp(new DateTime(c.getLong(c.getColumnIndex("timestamp"))));

        if (!c.isNull(c.getColumnIndex("trans_current_gear")))
            data.setTransCurrentGear(c.getInt(c.getColumnIndex("trans_current_gear")));

        if (!c.isNull(c.getColumnIndex("trip_odometer")))
            data.setTripOdometerKm(c.getDouble(c.getColumnIndex("trip_odometer")));

        if (!c.isNull(c.getColumnIndex("user_id")))
            data.setUerId(c.getLong(c.getColumnIndex("user_id")));

        if (!c.isNull(c.getColumnIndex("vehicle_speed")))
            data.setVehicleSpeedKm(c.getDouble(c.getColumnIndex("vehicle_speed")));

        if (!c.isNull(c.getColumnIndex("vin")))
            data.setVin(c.getString(c.getColumnIndex("vin")));

        // Extra fields live in their own table and are matched on vbus_data_id equal to this row's
        // id, so each converted row costs one more query.
        data.putAllFields(FieldsHelper.readFields(getContentResolver(), VbusDataTable.fieldsUri, "vbus_data_id", data.getId()));

        return data;
    }

    @Override
    public ContentValues toContentValues(VbusData data) {
        // Base columns come first, and then each table column goes through the putValue overload
        // that matches its getter's type.
        ContentValues values = toBaseContentValues(data);

        putValue(values, "asset_id", data.getAssetId());
        putValue(values, "battery_voltage", data.getBatteryVoltage());
        putValue(values, "driver_history_id", data.getDriverHistoryId());
        putValue(values, "engine_coolant_temp", data.getEngineCoolantTempCelsius());
        putValue(values, "engine_oil_pressure", data.getEngineOilPressurekPa());
        putValue(values, "engine_speed_rpm", data.getEngineRpm());
        putValue(values, "engine_total_hours", data.getEngTotalHours());
        putValue(values, "fuel_economy", data.getFuelEconomy());
        putValue(values, "fuel_rate", data.getFuelRate());
        putValue(values, "fuel_total_used", data.getFuelUsed());
        putValue(values, "high_res_odometer", data.getHighResOdometerKm());
        putValue(values, "ignition", data.isIgnition());
        putValue(values, "latitude", data.getLatitude());
        putValue(values, "longitude", data.getLongitude());
        putValue(values, "odometer", data.getOdometerKm());
        putValue(values, "parking_brake", data.getParkingBrake());
        putValue(values, "pto_status", data.isPtoStatus());
        putValue(values, "seat_belt", data.isSeatBelt());
        putValue(values, "timestamp", data.getTimestamp());
        putValue(values, "throttle", data.getThrottle());
        putValue(values, "trip_odometer", data.getTripOdometerKm());
        putValue(values, "trans_current_gear", data.getTransCurrentGear());
        // The user id is boxed explicitly so that the Long overload of putValue is chosen.
        putValue(values, "user_id", Long.valueOf(data.getUserId()));
        putValue(values, "vehicle_speed", data.getVehicleSpeedKph());
        putValue(values, "vin", data.getVin());

        return values;
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        // Every column the vbus table exposes. A projection is supported only if each requested
        // name appears here, and the dirty-record finders use this check before filtering on
        // user_id.
        String[] columns = new String[]{"_id", "asset_id",
                "driver_history_id", "engine_coolant_temp",
                "engine_oil_pressure", "engine_speed_rpm",
                "engine_total_hours", "fuel_rate", "fuel_economy",
                "fuel_total_used", "last_mod_date",
                "high_res_odometer", "ignition", "latitude",
                "longitude", "rest_state", "odometer",
                "parking_brake", "pto_status", "seat_belt",
                "server_id", "throttle", "timestamp",
                "trip_odometer", "trans_current_gear",
                "user_id", "vehicle_speed", "vin"};

        return containsAllColumns(columns, projection);
    }

    @Override
    public void addUpdateOperation(List<ContentProviderOperation> operations, VbusData data, boolean isPublic, boolean idOnly) {
        // Field operations are appended after the main update operation so they run after it in
        // the same batch.
        super.addUpdateOperation(operations, data, isPublic, idOnly);
        FieldsHelper.addFieldOperations(operations, getContentResolver(), VbusDataTable.fieldsUri, "vbus_data_id", data);
    }

    @Override
    public void addInsertOperation(List<ContentProviderOperation> operations, VbusData data) {
        super.addInsertOperation(operations, data);
        // This is the position of the insert the base class just appended; the field inserts use
        // it to refer back to the new row's id. For example, with 3 operations already queued, the
        // insert sits at index 3.
        int indexOfInsert = operations.size() - 1;
        FieldsHelper.addInsertFieldOperations(operations, getContentResolver(), VbusDataTable.fieldsUri, "vbus_data_id", data, indexOfInsert);
    }

    @Override
    public List<VbusData> findDirtyNew(Long userId) {
        // The single placeholder in each selection is bound to the DIRTY state name.
        String[] selectionArgs = {RestState.DIRTY.name()};

        String selection;
        // The user filter is added only when a user id is given and the table has a user_id
        // column. The null check keeps a literal "user_id=null" out of the SQL.
        if (userId != null && supportsProjection(new String[]{"user_id"})) {
            // New records are those with no server_id yet; rows without an asset_id are skipped.
            selection = "server_id is null and rest_state in (?) and asset_id is not null and user_id=" + userId;
        } else {
            selection = "server_id is null and rest_state in (?) and asset_id is not null";
        }

        // Sorted by local id ascending, so dirty rows come back in the order they were created.
        Cursor c = getContentResolver().query(getUri(), null, selection, selectionArgs,
                "_id ASC");

        return readList(c);
    }

    @Override
    public List<VbusData> findDirtyServerRecords(Long userId) {
        String[] selectionArgs = {RestState.DIRTY.name()};

        String selection;
        if (userId != null && supportsProjection(new String[]{"user_id"})) {
            // Rows that already have a server_id but were changed locally since.
            selection = "server_id is not null  and rest_state in (?) and asset_id is not null and user_id=" + userId;
        } else {
            selection = "server_id is not null  and rest_state in (?) and asset_id is not null";
        }

        Cursor c = getContentResolver().query(getUri(), null, selection, selectionArgs, "_id");
        return readList(c);
    }

}
