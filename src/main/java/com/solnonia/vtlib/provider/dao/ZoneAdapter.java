/*
 * Maps geographic zones between provider rows and Zone models. The center and shape geometries are
 * stored as WKB blobs through JTS writers and readers, and units are stored by enum name and
 * parsed back with meters as the fallback.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solnonia.vtlib.model.impl.Zone;
import com.solnonia.vtlib.provider.ZoneTable;
import com.solnonia.vtlib.util.EnumParser;

public class ZoneAdapter extends BaseModelProvider<Zone> {

	public ZoneAdapter(Context context) {
		super(context, ZoneTable.contentUri);
	}

	@Override
	public Zone toModel(Cursor cursor) {
		Zone zone = new Zone();

		populateFromCursor(cursor, zone);

		zone.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		zone.setRadius(cursor.getDouble(cursor.getColumnIndex("radius")));
		zone.setTitle(cursor.getString(cursor.getColumnIndex("title")));

		String unitStr = cursor.getString(cursor.getColumnIndex("units"));
		// Units come back from the stored enum name, with meters passed as the fallback value.
		Zone.Units units = EnumParser.parseEnum(Zone.Units.class, unitStr, Zone.Units.meters);
		zone.setUnits(units);

		// Despite the column name, the column holds binary WKB, not WKT text.
		byte[] centerWkb = cursor.getBlob(cursor.getColumnIndex("center_wkt"));
		zone.setCenter(fromWkb(centerWkb));

		byte[] shapeWkb = cursor.getBlob(cursor.getColumnIndex("shape_wkt"));
		zone.setShape(fromWkb(shapeWkb));

		return zone;
	}

	@Override
	public ContentValues toContentValues(Zone zone) {
		ContentValues values = toBaseContentValues(zone);

		values.put("description", zone.getDescription());
		values.put("radius", zone.getRadius());
		values.put("title", zone.getTitle());
		// Units must be non-null and are stored by name, so parsing in toModel returns the same
		// constant.
		values.put("units", zone.getUnits().name());

		values.put("center_wkt", toWkb(zone.getCenter()));
		values.put("shape_wkt", toWkb(zone.getShape()));

		// rest_state is put explicitly after the base values, so this value is the one stored.
		values.put("rest_state", zone.getRestState().name());

		return values;
	}

	@Override
	public boolean supportsProjection(String[] projection) {
		String[] columns = new String[] {
				"_id",
				"last_mod_date",
				"rest_state",
				"server_id",
				"title",
				"description",
				"shape_wkt",
				"center_wkt",
				"radius",
				"units" };

		return containsAllColumns(columns, projection);
	}

	/**
	 * A null geometry is stored as a null blob, which fromWkb reads back as null.
	 */
	private static byte[] toWkb(com.vividsolutions.jts.geom.Geometry geometry) {
		if (geometry != null) {
            com.vividsolutions.jts.io.WKBWriter writer = new com.vividsolutions.jts.io.WKBWriter();

			byte[] wkbBytes = writer.write(geometry);

			return wkbBytes;
		} else {
			return null;
		}
	}

	/**
	 * Returns null for a null blob or for bytes that fail to parse; the parse error is logged and
	 * the zone gets a null geometry.
	 */
	private static com.vividsolutions.jts.geom.Geometry fromWkb(byte[] wkbBytes) {
		com.vividsolutions.jts.geom.Geometry geometry = null;

		if (wkbBytes != null) {
            com.vividsolutions.jts.io.WKBReader reader = new com.vividsolutions.jts.io.WKBReader();
			try {
                geometry = reader.read(wkbBytes);
			} catch (com.vividsolutions.jts.io.ParseException e) {
				Log.e("ZoneDbAdapter", "Error parsing geometer wkb.", e);
			}
		}

		return geometry;
	}
}
