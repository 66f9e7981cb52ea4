/*
 * Reads and writes media rows that point at an owning record through model_reference_id, in one of
 * three media tables picked by a factory method. syncMedia queues inserts, updates and deletes so
 * that the stored media of one owner match a given list, and uses a back-reference to an earlier
 * batch operation when the owner is new. deleteById removes the media file as well as the row.
 */
package com.solnonia.vtlib.provider.forms;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.provider.MediaFormTable;
import com.solnonia.vtlib.provider.MediaInspectionTable;
import com.solnonia.vtlib.provider.MediaWorkorderTable;
import com.solnonia.vtlib.provider.dao.BaseModelProvider;

import java.util.List;

public class MediaDbAdapter extends BaseModelProvider {
	@Override
	public ContentValues toContentValues(IModel model) {
		return toValues((Media) model);
	}

	@Override
	public IModel toModel(Cursor c) {
		return readMedia(c);
	}

	/**
	 * The uri selects which media table this adapter reads and writes.
	 */
	public MediaDbAdapter (Context context, Uri uri) {
		super(context, uri);
	}
	
	public Media readMedia (Cursor c) {
		Media media = new Media();
		populateFromCursor(c, media);
		media.setAbsolutePath(c.getString(c.getColumnIndex("absolute_path")));
		media.setModelReferenceId(c.getLong(c.getColumnIndex("model_reference_id")));
		return media;
	}
	
	public ContentValues toValues (Media media) {
		final ContentValues values = toBaseContentValues(media);
		values.put("absolute_path", media.getAbsolutePath());
		values.put("model_reference_id", media.getModelReferenceId());
		return values;
	}

	@Override
	public boolean supportsProjection(String[] projection) {
		final String[] fields = new String[]{
				"_id", 
				"last_mod_date",
				"rest_state",
				"server_id",							
				"absolute_path",
				"server_id",
				"model_reference_id"};

		return containsAllColumns(fields, projection);
	}
	
	@Override
	public int deleteById(long id) {
		// The row is read first so its file path is known; the file is removed only when the row
		// exists, while the row delete runs either way.
		Media m = (Media) findById(id);
		if (m != null) {
			MediaUtils.deleteFile(m.getAbsolutePath());
		}
		return super.deleteById(id);
	}
	
	public List<Media> findByReference(long id) {
		Cursor c = getContentResolver().query(getUri(), null,
				"model_reference_id = ?", 
				new String[]{String.valueOf(id)}, 
				null);
		return readList(c);
	}
	
	/**
	 * Runs the same query as findByReference but only counts the rows, closing the cursor before
	 * returning.
	 */
	public int countByReference(long id) {
		Cursor c = getContentResolver().query(getUri(), null,
				"model_reference_id = ?", 
				new String[]{String.valueOf(id)}, 
				null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * nonDeleted is the full list of media to keep for the owner; null keeps none, so every stored
	 * media row for that owner is deleted. foreignKeyRef is the index of the owner's operation in
	 * the list.
	 */
	public void syncMedia(List<ContentProviderOperation> operations, List<Media> nonDeleted, 
			long modelReferenceId, int foreignKeyRef) {
		List<Media> currentMedia = findByReference(modelReferenceId);
		android.support.v4.util.LongSparseArray<Media> mediaMap = new android.support.v4.util.LongSparseArray<>(currentMedia.size());
		for (Media m : currentMedia) {
			mediaMap.put(m.getId(), m);
		}
		
		if (nonDeleted != null) {
			for (Media media : nonDeleted) {
				// Every listed media is reassigned to this owner before it is written.
				media.setModelReferenceId(modelReferenceId);
				if (media.getId() > 0) {
					addUpdateOperation(operations, media);
					mediaMap.remove(media.getId());
				} else {
					final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(getUri())
							.withValues(toValues(media));
					// A 0 reference id means the owner is not stored yet, so model_reference_id
					// comes from the result of the operation at foreignKeyRef, e.g. index 3.
					if (media.getModelReferenceId() == 0) {
						builder.withValueBackReference(
								"model_reference_id", foreignKeyRef);
					}
					operations.add(builder.build());	
				}
			}
		}
		
		// Delete any left over
		for (int i = 0; i < mediaMap.size(); i++) {
			// Stored media missing from nonDeleted are left in the map and deleted here.
			long deleteId = mediaMap.keyAt(i);
			operations.add(newDeleteOperation(getUri(), deleteId));
		}
	}
	
	/**
	 * Each factory passes the application context, so the adapter holds no shorter-lived context.
	 */
	public static MediaDbAdapter createForWorkorders(Context c) {
		return new MediaDbAdapter(c.getApplicationContext(), MediaWorkorderTable.contentUri);
	}
	
	public static MediaDbAdapter createForInspections(Context c) {
		return new MediaDbAdapter(c.getApplicationContext(), MediaInspectionTable.contentUri);
	}

	public static MediaDbAdapter createForForms(Context c) {
		return new MediaDbAdapter(c.getApplicationContext(), MediaFormTable.contentUri);
	}	
}
