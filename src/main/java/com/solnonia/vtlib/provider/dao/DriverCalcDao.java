/*
 * Reads and writes driver calculation rows. Each row holds three optional reset timestamps, a
 * driver history id, a user id and a JSON list of violations. readCalc assembles an immutable Calc
 * through its builder, wraps it in DriverCalc and then fills the base fields. toContentValues does
 * the reverse. JSON errors in either direction are logged and also shown to the user as a Toast,
 * so conversion must run where a Toast can be shown. findByDriverHistoryId expects at most one row
 * per driver history id.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.solnonia.hoslib.model.IDriverCalc;
import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.impl.Calc;
import com.solnonia.vtlib.model.impl.DriverCalc;
import com.solnonia.vtlib.provider.DriverCalcTable;
import com.solnonia.vtlib.util.ViolationJson;

import org.joda.time.DateTime;
import org.json.JSONException;

public class DriverCalcDao extends BaseModelProvider {

	private final String TAG = DriverCalcDao.class.getSimpleName();
	
	/**
	 * Kept only for the Toast messages shown on JSON errors.
	 */
	private Context context;
	
	@Override
	public ContentValues toContentValues(IModel model) {
		return toContentValues((IDriverCalc)model);
	}

	@Override
	public IModel toModel(Cursor cursor) {
		return readCalc(cursor);
	}

	public DriverCalcDao(Context context) {
		super(context, DriverCalcTable.contentUri);
		this.context = context;
	}

    /**
     * Each reset timestamp stays null when its column is SQL NULL; otherwise it is built from
     * epoch milliseconds.
     */
    public IDriverCalc readCalc(Cursor cursor) {
        long driverHistoryId = cursor.getLong(cursor.getColumnIndex("driver_history_id"));
        long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
        DateTime breakResetTimestamp = null;
        if (!cursor.isNull(cursor.getColumnIndex("break_reset_timestamp"))) {

            breakResetTimestamp = new DateTime(cursor.getLong(cursor.getColumnIndex("break_reset_timestamp")));
        }

        DateTime cycleResetTimestamp = null;
        if (!cursor.isNull(cursor.getColumnIndex("cycle_reset_timestamp"))) {
            cycleResetTimestamp = new DateTime(cursor.getLong(cursor.getColumnIndex("cycle_reset_timestamp")));
        }

        DateTime shiftResetTimestamp = null;
        if (!cursor.isNull(cursor.getColumnIndex("shift_reset_timestamp"))) {
            shiftResetTimestamp = new DateTime(cursor.getLong(cursor.getColumnIndex("shift_reset_timestamp")));
        }


        Calc.Builder builder = new Calc.Builder().driverHistoryId(driverHistoryId).breakResetTimestamp(breakResetTimestamp)
                .cycleResetTimestamp(cycleResetTimestamp).shiftResetTimestamp(shiftResetTimestamp).userId(userId);

        try {

            String json = cursor.getString(cursor.getColumnIndex("violations"));

            // If parsing throws, the builder is built without violations and the calc is still
            // returned, so a bad JSON value does not stop the row from loading.
            builder.violations(ViolationJson.fromJson(json));

        } catch (JSONException e) {
            Log.e(TAG, "DriverViolations json parse error", e);
            Toast.makeText(context, "DriverViolations json parse error", Toast.LENGTH_LONG).show();
        }

        DriverCalc calc = new DriverCalc(builder.build());

		// Base fields are filled onto the wrapped calc only after it is built. The caller receives
		// what populateFromCursor returns, cast to IDriverCalc.
		return (IDriverCalc) populateFromCursor(cursor, calc);
	}
	
	public ContentValues toContentValues(IDriverCalc calc) {
		ContentValues values = toBaseContentValues(calc);
        putValue(values, "break_reset_timestamp", calc.getBreakResetTimestamp());
        putValue(values, "cycle_reset_timestamp", calc.getCycleResetTimestamp());
        putValue(values, "shift_reset_timestamp", calc.getShiftResetTimestamp());
        values.put("driver_history_id", calc.getDriverHistoryId());
        values.put("user_id", calc.getUserId());

        try {
            // When serialization fails, the violations column is left out of the values entirely.
            // An update then leaves the stored JSON unchanged instead of clearing it.
            String json = ViolationJson.toJson(calc.getViolations());

            values.put("violations", json);

        } catch (JSONException e) {
            Log.e(TAG, "DriverViolations json serialize error", e);
            Toast.makeText(context, "DriverViolations json serialize error", Toast.LENGTH_LONG).show();
        }

        return values;
	}

	@Override
	public boolean supportsProjection(String[] projection) {
		// rest_state is accepted in projections even though readCalc does not read it itself.
		String[] allColumns = {
				"_id",
				"break_reset_timestamp",
				"cycle_reset_timestamp",
				"shift_reset_timestamp",
				"last_mod_date",
				"rest_state",
				"driver_history_id",
				"server_id",
				"user_id",
				"violations"
		};
		
		return containsAllColumns(allColumns, projection);
	}
	
	public IDriverCalc findByDriverHistoryId(long driverHistoryId) {
        String[] selectionArgs = new String[] {String.valueOf(driverHistoryId)};
        String selection = "driver_history_id=?";

        Cursor cursor = getContentResolver().query(DriverCalcTable.contentUri, null, selection, selectionArgs, null);
        // This check runs only when Java assertions are enabled. Otherwise extra rows go unnoticed
        // and readOne decides which one is returned.
        assert cursor.getCount() <= 1;
        return (IDriverCalc) readOne(cursor);
	}

	
}
