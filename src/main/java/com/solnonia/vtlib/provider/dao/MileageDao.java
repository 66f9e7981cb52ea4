/*
 * Maps Mileage records to and from the mileage table: a recording flag, a distance in meters,
 * start and stop times, and a tag. Records can be looked up either by tag or by most recent start
 * time.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.vtlib.model.impl.Mileage;
import com.solnonia.vtlib.provider.MileageTable;

import org.joda.time.DateTime;

public class MileageDao extends BaseModelProvider {

    public MileageDao(Context ctx) {
        super(ctx, MileageTable.contentUri);
    }

    public Mileage cursorToMileage(Cursor c) {
        Mileage model = new Mileage();

        populateFromCursor(c, model);

        // is_recording is stored as 1 or 0; any value other than 1 reads back as false.
        model.setIsRecording(c.getInt(c.getColumnIndex("is_recording")) == 1);
        model.setMeters(c.getDouble(c.getColumnIndex("meters")));
        // Times are epoch milliseconds, and new DateTime(long) places them in the default time
        // zone.
        model.setStartTime(new DateTime(c.getLong(c.getColumnIndex("start_time"))));
        model.setStopTime(new DateTime(c.getLong(c.getColumnIndex("stop_time"))));
        model.setTag(c.getString(c.getColumnIndex("tag")));

        return model;
    }

    public ContentValues mileageToValues(Mileage model) {
        ContentValues val = toBaseContentValues(model);

        val.put("is_recording", model.isRecording() ? 1 : 0);
        val.put("meters", model.getMeters());
        // Both start and stop times must be set, or getMillis() throws NullPointerException, so an
        // entry still recording needs some stop time too.
        val.put("start_time", model.getStartTime().getMillis());
        val.put("stop_time", model.getStopTime().getMillis());
        val.put("tag", model.getTag());

        return val;
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        return containsAllColumns(new String[]{
                "_id", "last_mod_date", "rest_state", "server_id",
                "is_recording", "meters", "start_time",
                "stop_time", "tag"
        }, projection);
    }

    @Override
    public IModel toModel(Cursor c) {
        return cursorToMileage(c);
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return mileageToValues((Mileage) model);
    }

    public Mileage getLatest() {
        // No limit is given, so the whole table is sorted by start_time descending and readOne is
        // handed the newest start first.
        Cursor c = getContentResolver().query(
                MileageTable.contentUri, null, null, null,
                "start_time DESC"
        );
        return (Mileage) readOne(c);
    }

    public Mileage getByTag(String tag) {
        // With no sort order, when several rows share a tag, which one comes first is left to the
        // database.
        Cursor c = getContentResolver().query(MileageTable.contentUri, null, "tag = ?",
                new String[]{tag}, null);
        return (Mileage) readOne(c);
    }
}
