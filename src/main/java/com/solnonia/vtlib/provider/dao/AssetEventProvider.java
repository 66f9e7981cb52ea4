/*
 * Converts asset event rows, which hold an asset, a fact, a zone, a position and a timestamp, to
 * AssetEvent models and back. The base class runs the queries and batch writes and reaches these
 * converters through the IModel overrides, so the column names used here must match the table.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.vtlib.model.impl.AssetEvent;
import com.solnonia.vtlib.provider.AssetEventTable;

import org.joda.time.DateTime;

public class AssetEventProvider extends BaseModelProvider {

	public AssetEventProvider(Context context) {
		super(context, AssetEventTable.contentUri);
	}

	public AssetEvent toAssetEvent(Cursor cursor) {

		AssetEvent result = new AssetEvent();

		populateFromCursor(cursor, result);

		result.setAssetId(cursor.getLong(cursor.getColumnIndex("asset_id")));
		result.setAssetName(cursor.getString(cursor.getColumnIndex("asset_name")));
		// The date is stored as epoch milliseconds and rebuilt as a DateTime in the default time
		// zone.
		result.setDate(new DateTime(cursor.getLong(cursor.getColumnIndex("date"))));
		result.setFactId(cursor.getLong(cursor.getColumnIndex("fact_id")));
		// Latitude and longitude are kept as two REAL columns and combined into one position on
		// the model.
		double lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
		double lng = cursor.getDouble(cursor.getColumnIndex("longitude"));
		result.setLatLng(lng, lat);
		result.setName(cursor.getString(cursor.getColumnIndex("name")));
		result.setType(cursor.getString(cursor.getColumnIndex("type")));
		result.setZoneDir(cursor.getString(cursor.getColumnIndex("zone_dir")));
		result.setZoneId(cursor.getLong(cursor.getColumnIndex("zone_id")));
		result.setZoneName(cursor.getString(cursor.getColumnIndex("zone_name")));

		return result;
	}

	/**
	 * getDate() and getLatLng() are dereferenced without checks, so a model missing either throws
	 * a NullPointerException instead of producing values.
	 */
	public ContentValues toContentValues(AssetEvent model) {
		ContentValues values = toBaseContentValues(model);

		values.put("asset_id", model.getAssetId());
		values.put("asset_name", model.getAssetName());
		values.put("date", model.getDate().getMillis());
		values.put("fact_id", model.getFactId());
		values.put("latitude", model.getLatLng().latitude);
		values.put("longitude", model.getLatLng().longitude);
		values.put("name", model.getName());
		values.put("type", model.getType());
		values.put("zone_dir", model.getZoneDir());
		values.put("zone_id", model.getZoneId());
		values.put("zone_name", model.getZoneName());

		return values;
	}

	@Override
	public boolean supportsProjection(String[] projection) {
		// Without version_num, toBaseContentValues writes no version and updates match on _id
		// alone; the trailing comma in the array literal is legal Java.
		String[] columns = new String[] { "_id", "last_mod_date",
				"rest_state", "server_id", "asset_id",
				"asset_name", "date", "fact_id", "latitude",
				"longitude", "name", "type", "zone_dir",
				"zone_id", "zone_name", };

		return containsAllColumns(columns, projection);
	}

	@Override
	public IModel toModel(Cursor c) {
		return toAssetEvent(c);
	}

	@Override
	public ContentValues toContentValues(IModel m) {
		return toContentValues((AssetEvent) m);
	}
}
