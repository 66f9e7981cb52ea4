/*
 * Stores driver daily documents. Each document row holds scalar columns, and its media is kept
 * separately through a MediaDbAdapter keyed by the document id. readDocument reads the row and
 * then loads the media by id. The insert and update overrides add the document's own operation
 * first and then let the media store sync the media into the same batch. toContentValues carries
 * only the scalar columns, so media is written only through those overrides.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.provider.DriverDailyDocumentTable;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;
import com.solnonia.vtlib.provider.forms.MediaDriverDailyDocumentProvider;

import java.util.List;

public class DriverDailyDocumentDao extends BaseModelProvider {
	
	/**
	 * This adapter is created in the constructor for this context and is used for both reading and
	 * syncing document media.
	 */
	private MediaDbAdapter mediaStore;

	@Override
	public ContentValues toContentValues(IModel model) {
		return toContentValues((DriverDailyDocument)model);
	}

	@Override
	public void addInsertOperation(List list, IModel model) {
		addInsertOperation(list, (DriverDailyDocument)model);
	}

	@Override
	public void addUpdateOperation(List list, IModel model, boolean isInServiceArea, boolean notifyChange) {
		addUpdateOperation(list, (DriverDailyDocument)model, isInServiceArea, notifyChange);
	}

	@Override
	public IModel toModel(Cursor cursor) {
		return readDocument(cursor);
	}

	public DriverDailyDocumentDao(Context context) {
		super(context, DriverDailyDocumentTable.contentUri);
		
		this.mediaStore = new MediaDriverDailyDocumentProvider(context);
	}
	
	/**
	 * Media is looked up by getId(), so the base fields must be populated first.
	 */
	public DriverDailyDocument readDocument(Cursor cursor) {
		DriverDailyDocument document = new DriverDailyDocument();
		populateFromCursor(cursor, document);
		
		document.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
		document.setDriverDailyId(cursor.getLong(cursor.getColumnIndex("driver_daily_id")));
		document.setDocumentType(cursor.getString(cursor.getColumnIndex("document_type")));
        document.setReferenceNumber(cursor.getString(cursor.getColumnIndex("reference_number")));
        document.setNote(cursor.getString(cursor.getColumnIndex("note")));
        
        document.setMedia(mediaStore.findByReference(document.getId()));
		
		return document;
	}
	
	/**
	 * Media is not part of these values; it is written by the insert and update overrides through
	 * the media store.
	 */
	public ContentValues toContentValues(DriverDailyDocument document) {
		ContentValues values = toBaseContentValues(document);
		
        values.put("user_id", document.getUserId());
        values.put("driver_daily_id", document.getDriverDailyId());
        values.put("document_type", document.getDocumentType());
        values.put("reference_number", document.getReferenceNumber());
        values.put("note", document.getNote());

        return values;
	}
	
	@Override
	public boolean supportsProjection(String[] projection) {
		String[] allColumns = {
				"_id",
				"last_mod_date",
				"rest_state",
				"server_id",
				"user_id",
				"driver_daily_id",
				"document_type",
				"reference_number",
				"note",
				"version_num"
		};
		
		return containsAllColumns(allColumns, projection);
	}
	
	public void addInsertOperation(List<ContentProviderOperation> ops, DriverDailyDocument document) {
		super.addInsertOperation(ops, document);
		// The last index is the document insert just appended by super. It is passed so that media
		// rows can refer back to the new document id within the same batch.
		mediaStore.syncMedia(ops, document.getMedia(), document.getId(), ops.size() - 1);
	}
	
	public void addUpdateOperation(List<ContentProviderOperation> ops, DriverDailyDocument document, boolean changeServiceArea, boolean notifyChange) {
		super.addUpdateOperation(ops, document, changeServiceArea, notifyChange);
		// Here the last index points at the document's update operation rather than an insert. The
		// document id is also passed, so syncMedia has both to work with.
		mediaStore.syncMedia(ops, document.getMedia(), document.getId(), ops.size() - 1);
	}
}
