/*
 * Stores request metrics in the request-metric table; each metric is a timestamp for a given user,
 * sync object type and HTTP method. replaceMetric keeps a single row per user, type and method by
 * deleting matches before inserting. findMetric reads back the newest row for the same triple.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.vtlib.api.HttpMethod;
import com.solnonia.vtlib.model.impl.RequestMetric;
import com.solnonia.vtlib.provider.RequestMetricTable;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.util.EnumParser;

import org.joda.time.DateTime;

public class RequestMetricDao extends BaseModelProvider {

    public RequestMetricDao(Context ctx) {
        super(ctx, RequestMetricTable.contentUri);
    }

    public RequestMetric cursorToMetric(Cursor c) {
        RequestMetric model = new RequestMetric();

        // Unlike the other converters, this one skips populateFromCursor, so only _id and the
        // metric columns are read.
        model.setId(c.getLong(c.getColumnIndex("_id")));
        // Enum columns are parsed by name, with null passed as the fallback argument.
        model.setObjectType(EnumParser.parseEnum(
                SyncObjectType.class, c.getString(c.getColumnIndex("object_type")), null
        ));
        model.setTimestamp(new DateTime(c.getLong(c.getColumnIndex("timestamp"))));
        model.setUserId(c.getLong(c.getColumnIndex("user_id")));
        model.setMethod(EnumParser.parseEnum(
                HttpMethod.class, c.getString(c.getColumnIndex("request_method")), null
        ));

        return model;
    }

    public ContentValues metricToValues(RequestMetric model) {
        // Starts from empty values instead of toBaseContentValues, so no _id or base columns are
        // written. The type and method must be non-null, or name() throws.
        ContentValues val = new ContentValues();

        val.put("timestamp", model.getTimestamp().getMillis());
        val.put("object_type", model.getObjectType().name());
        val.put("user_id", model.getUserId());
        val.put("request_method", model.getMethod().name());

        return val;
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        return containsAllColumns(new String[]{
                "timestamp", "object_type",
                "user_id", "request_method"
        }, projection);
    }

    @Override
    public IModel toModel(Cursor c) {
        return cursorToMetric(c);
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return metricToValues((RequestMetric) model);
    }

    public RequestMetric findMetric(long userId, SyncObjectType objectType, HttpMethod method) {
        String where = "user_id = ? and object_type = ? and request_method = ?";

        Cursor c = getContentResolver().query(
                RequestMetricTable.contentUri, null, where,
                new String[]{String.valueOf(userId), objectType.name(), method.name()},
                "timestamp DESC LIMIT 1"
        );

        return (RequestMetric) readOne(c);
    }

    public RequestMetric replaceMetric(long userId, SyncObjectType objectType, HttpMethod method, DateTime timestamp) {
        RequestMetric metric = new RequestMetric(userId, objectType, timestamp, method);

        String where = "user_id = ? and object_type = ? and request_method = ?";

        String[] selectionArgs = new String[]{String.valueOf(userId), objectType.name(), method.name()};

        // Deleting first removes every earlier row for this triple, so after the insert findMetric
        // sees exactly the new timestamp.
        getContentResolver().delete(RequestMetricTable.contentUri, where, selectionArgs);

        Uri uri = getContentResolver().insert(RequestMetricTable.contentUri, metricToValues(metric));
        // The new row id is the last segment of the returned uri; for example, a uri ending in /42
        // gives id 42. A null uri would throw NullPointerException.
        long id = Long.parseLong(uri.getLastPathSegment());
        metric.setId(id);

        return metric;
    }
}
