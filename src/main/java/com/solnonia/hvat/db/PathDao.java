/*
 * Converts Mileage records to rows of the path table, storing times as epoch milliseconds and the
 * recording flag as 0 or 1. Also queries the paths that started at or after a given time.
 */
package com.solnonia.hvat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solnonia.vtlib.model.impl.Mileage;

import java.util.List;

import org.joda.time.DateTime;

public class PathDao extends BaseDao<Mileage> {

    public PathDao(SQLiteDatabase db) {
        super(db, "path");
    }

    protected Mileage fromCursor(Cursor cursor) {
        Mileage mileage = new Mileage();
        // Columns are read by position, so this order must match the path table's create
        // statement.
        mileage.setId(cursor.getLong(0));
        mileage.setServerId(cursor.getLong(1));
        mileage.setIsRecording(cursor.getInt(2) == 1);
        mileage.setMeters(cursor.getDouble(3));
        mileage.setStartTime(new DateTime(cursor.getLong(4)));
        mileage.setStopTime(new DateTime(cursor.getLong(5)));
        mileage.setTag(cursor.getString(6));
        return mileage;
    }

    protected ContentValues toValues(Mileage mileage) {
        ContentValues values = new ContentValues();
        values.put("path_server_id", mileage.getServerId());
        values.put("is_recording", mileage.isRecording() ? 1 : 0);
        values.put("meters", mileage.getMeters());
        // Both times must be non-null, because their milliseconds are read directly.
        values.put("start_time", mileage.getStartTime().getMillis());
        values.put("stop_time", mileage.getStopTime().getMillis());
        values.put("tag", mileage.getTag());

        return values;
    }

    /**
     * Results come newest first. For example, a cutoff of 1000 ms keeps rows whose start_time is
     * 1000 or more, sorted by descending start_time.
     */
    public List<Mileage> findSince(DateTime modifiedSince) {
        String selection = "start_time>= ?";
        String sortOrder = "start_time DESC";
        String[] selectionArgs = { String.valueOf(modifiedSince.getMillis()) };

        Cursor cursor = db.query("path", null, selection, selectionArgs, null, null, sortOrder, null);
        return cursorToList(cursor);
    }
}
