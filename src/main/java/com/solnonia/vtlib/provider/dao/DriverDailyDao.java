/*
 * Stores the driver's daily log. Scalar values go into the DriverDailyTable row, and a set of
 * extra fields goes into child rows under dailyFieldUri, keyed by daily_id. readDaily converts
 * each column to its Joda or enum type and then loads the child fields. toContentValues writes the
 * same values back in matching text or millisecond forms. The overridden insert and update
 * operations append the child field operations to the same batch right after the daily's own
 * operation. For inserts, the child rows point back to the new daily through a batch
 * back-reference.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solnonia.drivertraq.codec.VehiclesUsedUtil;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.impl.Cargo;
import com.solnonia.hoslib.model.impl.Cycle;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.vtlib.model.impl.DriverDaily;
import com.solnonia.vtlib.provider.DriverDailyTable;
import com.solnonia.vtlib.util.EnumParser;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class DriverDailyDao extends BaseModelProvider {

	@Override
	public ContentValues toContentValues(IModel model) {
		return toContentValues((IDriverDaily)model);
	}

	/**
	 * The IModel overloads cast and delegate, so that generic callers still get the child field
	 * operations added below.
	 */
	@Override
	public void addInsertOperation(List list, IModel model) {
		addInsertOperation(list, (IDriverDaily)model);
	}

	@Override
	public void addUpdateOperation(List list, IModel model, boolean isInServiceArea, boolean notifyChange) {
		addUpdateOperation(list, (IDriverDaily)model, isInServiceArea, notifyChange);
	}

	@Override
	public IModel toModel(Cursor cursor) {
		return readDaily(cursor);
	}

	public DriverDailyDao(Context context) {
		super(context, DriverDailyTable.driverDailyUri);
	}
	
	/**
	 * Nullable columns are tested with isNull before reading. Columns read without that check,
	 * such as cargo, cycle_usa, date, time_zone and start_time_of_day, must hold valid values.
	 */
	public IDriverDaily readDaily(Cursor cursor) {
		DriverDaily daily = new DriverDaily();
		populateFromCursor(cursor, daily);
		
		if (!cursor.isNull(cursor.getColumnIndex("can_off_duty_deferral"))) 
			daily.setCanOffDutyDeferral(new DateTime(cursor.getLong(cursor.getColumnIndex("can_off_duty_deferral"))));
		
		// Unlike the cycle columns, Cargo.valueOf has no fallback: an unknown name throws
		// IllegalArgumentException.
		Cargo cargo = Cargo.valueOf(cursor.getString(cursor.getColumnIndex("cargo")));
		daily.setCargo(cargo);
		
		daily.setCarrier(cursor.getString(cursor.getColumnIndex("carrier")));
		daily.setCarrierUsDotNumber(cursor.getString(cursor.getColumnIndex("carrier_us_dot_num")));
		daily.setCertified(cursor.getInt(cursor.getColumnIndex("certified")) != 0);
		
		if (!cursor.isNull(cursor.getColumnIndex("certify_timestamp"))) 
			daily.setCertifyTimestamp(new DateTime(cursor.getLong(cursor.getColumnIndex("certify_timestamp"))));
		
		daily.setCoDriverName(cursor.getString(cursor.getColumnIndex("co_driver_name")));
		
		// The Canadian cycle stays unset when its column is NULL. A stored name that is present is
		// parsed with Can70hr7daysSouth as the fallback.
		if (!cursor.isNull(cursor.getColumnIndex("cycle_ca"))) {
			Cycle cycleCa = 
					EnumParser.parseEnum(Cycle.class, cursor.getString(cursor.getColumnIndex("cycle_ca")), Cycle.Can70hr7daysSouth);
			daily.setCycleCan(cycleCa);
		}
		
		// cycle_usa is always parsed, with US70hr8days passed as the fallback.
		Cycle cycleUsa = EnumParser.parseEnum(Cycle.class, cursor.getString(cursor.getColumnIndex("cycle_usa")), Cycle.US70hr8days);
		daily.setCycleUsa(cycleUsa);
		
		// The date is stored as the ISO text written by LocalDate.toString, for example
		// "2015-03-09". findByUserAndDate compares against that same form.
		daily.setDate(LocalDate.parse(cursor.getString(cursor.getColumnIndex("date"))));
		daily.setDriverEmail(cursor.getString(cursor.getColumnIndex("driver_email")));
		daily.setDriverName(cursor.getString(cursor.getColumnIndex("driver_name")));
		daily.setDriverPhone(cursor.getString(cursor.getColumnIndex("driver_phone")));
		
		if (!cursor.isNull(cursor.getColumnIndex("exceptions"))) {
			daily.setExceptions(HosException.parseException(cursor.getString(cursor.getColumnIndex("exceptions"))));
		}

		if (!cursor.isNull(cursor.getColumnIndex("exception_remarks")))
			daily.setExceptionRemarks(cursor.getString(cursor.getColumnIndex("exception_remarks")));
		
		// The column holds the zone ID, because Joda's DateTimeZone.toString returns the ID, and
		// forID turns it back into a zone.
		daily.setHomeOfficeTimeZone(DateTimeZone.forID(cursor.getString(cursor.getColumnIndex("time_zone"))));
		daily.setHomeTerminalAddress(cursor.getString(cursor.getColumnIndex("home_terminal_address")));
		daily.setMainOfficeAddress(cursor.getString(cursor.getColumnIndex("main_office_address")));
		daily.setPdfToken(cursor.getString(cursor.getColumnIndex("pdf_token")));
		daily.setShippingDocsManifest(cursor.getString(cursor.getColumnIndex("shipping_docs_manifest_no")));
		daily.setShippingDocsShipperCommodity(cursor.getString(cursor.getColumnIndex("shipping_docs_shipper_commodity")));
		// The start of day is stored as milliseconds since midnight. For example, 6:30 is stored
		// as 23,400,000.
		daily.setStartTimeOfDay(LocalTime.fromMillisOfDay(cursor.getLong(cursor.getColumnIndex("start_time_of_day"))));
		
		// Each duration is stored as milliseconds and stays unset when its column is NULL.
		if (!cursor.isNull(cursor.getColumnIndex("driving_hours")))
			daily.setTotalDrivingHours(new Duration(cursor.getLong(cursor.getColumnIndex("driving_hours"))));
		
		if (!cursor.isNull(cursor.getColumnIndex("on_duty_hours")))
			daily.setTotalOnDutyHours(new Duration(cursor.getLong(cursor.getColumnIndex("on_duty_hours"))));
		
		if (!cursor.isNull(cursor.getColumnIndex("off_duty_hours")))
			daily.setTotalOffDutyHours(new Duration(cursor.getLong(cursor.getColumnIndex("off_duty_hours"))));
		
		// Each raw column string goes through toJsonArrayIfNeeded before parseVehicles.
		String jsonTrailer = VehiclesUsedUtil.toJsonArrayIfNeeded(cursor.getString(cursor.getColumnIndex("trailer")));
		String jsonTruck = VehiclesUsedUtil.toJsonArrayIfNeeded(cursor.getString(cursor.getColumnIndex("truck")));
		
		daily.setListOfTrailersUsed(VehiclesUsedUtil.parseVehicles(jsonTrailer));
		daily.setListOfVehiclesUsed(VehiclesUsedUtil.parseVehicles(jsonTruck));
		
		daily.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
		daily.setUserName(cursor.getString(cursor.getColumnIndex("username")));
		
		// The child field rows are looked up by this daily's id, so this must run after
		// populateFromCursor has set the base fields.
		daily.putAllFields(FieldsHelper.readFields(getContentResolver(), DriverDailyTable.dailyFieldUri, "daily_id", daily.getId()));

		return daily;
	}
	
	public ContentValues toContentValues(IDriverDaily daily) {
		ContentValues values = toBaseContentValues(daily);
        putValue(values, "can_off_duty_deferral", daily.getCanOffDutyDeferral());
        
        values.put("cargo", daily.getCargo().name());
		values.put("carrier", daily.getCarrier());
        values.put("carrier_us_dot_num", daily.getCarrierUsDotNumber());
		values.put("certified", daily.isCertified() ? 1 : 0);
		
        putValue(values, "certify_timestamp", daily.getCertifyTimestamp());
		values.put("co_driver_name", daily.getCoDriverName());
		// This is written without a null check, so getCycleCan() must be set even though readDaily
		// can leave it unset.
		values.put("cycle_ca", daily.getCycleCan().name());
		values.put("cycle_usa", daily.getCycleUsa().name());
		values.put("date", daily.getDate().toString());
		values.put("driver_email", daily.getDriverEmail());
		values.put("driver_name", daily.getDriverName());
		values.put("driver_phone", daily.getDriverPhone());
		
		// Null or empty exception lists are stored as SQL NULL, which readDaily skips, so the
		// model keeps its default.
		if (daily.getExceptions() == null || daily.getExceptions().size() == 0)
			values.putNull("exceptions");
		else
			values.put("exceptions", HosException.writeException(daily.getExceptions()));


		// Empty remarks become NULL rather than an empty string, so null and "" both read back as
		// unset.
		if (TextUtils.isEmpty(daily.getExceptionRemarks()))
			values.putNull("exception_remarks");
		else
			values.put("exception_remarks", daily.getExceptionRemarks());

		values.put("time_zone", daily.getHomeOfficeTimeZone().toString());
        
		values.put("home_terminal_address", daily.getHomeTerminalAddress());
		values.put("main_office_address", daily.getMainOfficeAddress());
		values.put("pdf_token", daily.getPdfToken());
		values.put("shipping_docs_manifest_no", daily.getShippingDocsManifest());
		values.put("shipping_docs_shipper_commodity", daily.getShippingDocsShipperCommodity());
		// Written as milliseconds of the day, matching LocalTime.fromMillisOfDay in readDaily.
		values.put("start_time_of_day", daily.getStartTimeOfDay().getMillisOfDay());
		
		// Trailers and trucks
		String trailers = VehiclesUsedUtil.toJsonString(daily.getListOfTrailersUsed());
		String trucks = VehiclesUsedUtil.toJsonString(daily.getListOfVehiclesUsed());

		values.put("trailer", trailers);
		values.put("truck", trucks);

		values.put("user_id", daily.getUserId());
		values.put("username", daily.getUserName());
		
		putValue(values, "driving_hours", daily.getTotalDrivingHours());
        putValue(values, "on_duty_hours", daily.getTotalOnDutyHours());
        putValue(values, "off_duty_hours", daily.getTotalOffDutyHours());

        return values;
	}
	
	@Override
	public boolean supportsProjection(String[] projection) {
		String[] allColumns = {
				"_id",
				"last_mod_date",
				"rest_state",
				"server_id",
				"can_off_duty_deferral",
				"cargo",
				"carrier",
				"carrier_us_dot_num",
				"certified",
				"certify_timestamp",
				"co_driver_name",
				"cycle_ca",
				"cycle_usa",
				"date",
				"driver_email",
				"driver_name",
				"driver_phone",
				"exceptions",
				"exception_remarks",
				"time_zone",
				"home_terminal_address",
				"main_office_address",
				"pdf_token",
				"shipping_docs_manifest_no",
				"shipping_docs_shipper_commodity",
				"start_time_of_day",
				"trailer",
				"truck",
				"driving_hours",
				"on_duty_hours",
				"off_duty_hours",
				"user_id",
				"username",
				"version_num"
		};
		
		return containsAllColumns(allColumns, projection);
	}
	
	/**
	 * The "limit 1" is carried inside the sort order string, which cuts the result to one row when
	 * it is appended to the query's ORDER BY clause.
	 */
	public IDriverDaily findByUserAndDate(long userId, LocalDate date) {
        String selection = "user_id=? and date=?";
        String[] selectionArgs = new String[] {String.valueOf(userId), date.toString()};
        String sortOrder = "date ASC limit 1";

        Cursor cursor = getContentResolver().query(DriverDailyTable.driverDailyUri, null, selection, selectionArgs, sortOrder);
        
		return (IDriverDaily) readOne(cursor);
	}
	
	/**
	 * The daily's own update is added first, and then the operations for its field rows are added.
	 * They all go into the same list, so they are applied in one batch.
	 */
	public void addUpdateOperation(List<ContentProviderOperation> operations, IDriverDaily driverDaily, boolean changeServiceArea, boolean notifyChange) {
		super.addUpdateOperation(operations, driverDaily, changeServiceArea, notifyChange);
		FieldsHelper.addFieldOperations(operations, 
				getContentResolver(),
				DriverDailyTable.dailyFieldUri, 
				"daily_id", 
				driverDaily
				);
	}
	
	public void addInsertOperation(List<ContentProviderOperation> operations, IDriverDaily driverDaily) {
		super.addInsertOperation(operations, driverDaily);
		// This is the index of the last operation in the list, which is the daily insert that
		// super just appended. For example, with 3 operations before the call, it is 3. The field
		// inserts use it to take the new row id from the batch results.
		int insertResultBackRef = operations.size() - 1;
		FieldsHelper.addInsertFieldOperations(operations, 
				getContentResolver(),
				DriverDailyTable.dailyFieldUri, 
				"daily_id", 
				driverDaily, 
				insertResultBackRef
				);
	}
	
}
