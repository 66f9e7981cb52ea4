/*
 * Provides the shared content-provider access for model types: lookups by _id, server_id and user,
 * soft-delete and sync-state queries, and batched inserts and updates. Subclasses supply the
 * column list through supportsProjection, and toModel and toContentValues to convert rows. The
 * base methods call supportsProjection to decide whether to filter on rest_state or user_id and
 * whether to write or check version_num. Writes are queued as ContentProviderOperations and
 * applied in one batch, and the result for the model's own row is taken from index 0. So
 * subclasses must add the model's row operation before any related operations.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.provider.AuthorityResolver;
import com.solnonia.vtlib.util.EnumParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public abstract class BaseModelProvider<T extends IModel> {

	/**
	 * The tag is the concrete subclass's simple name, so log lines show which provider failed.
	 */
	private final String logTag = getClass().getSimpleName();

	public ContentResolver getContentResolver() {
		return contentResolver;
	}

	private ContentResolver contentResolver;

	public Context getContext() {
		return context;
	}

	private Context context;

	public Uri getUri() {
		return uri;
	}

	private Uri uri;

	public BaseModelProvider(Context context, Uri uri) {
		// The application context is kept so the provider does not hold on to a shorter-lived
		// context.
		this.context = context.getApplicationContext();
		this.contentResolver = context.getContentResolver();
		this.uri = uri;
	}

	/**
	 * Checks whether the provider's columns contain all columns of the passed
	 * projection. A null projection is always supported.
	 */
	public abstract boolean supportsProjection(String[] projection);

	public abstract T toModel(Cursor cursor);

	public abstract ContentValues toContentValues(T model);

	/**
	 * Compares the two arrays as sets, so order and duplicates do not matter. For example,
	 * {"user_id"} is not contained in the account property columns, so that check returns false. A
	 * null projection means "all columns" and is always accepted.
	 */
	protected static boolean containsAllColumns(final String[] providerColumns, final String[] desiredColumns) {
		if (desiredColumns == null) {
			return true;
		}
		Set<String> desired = new HashSet<>(Arrays.asList(desiredColumns));
		Set<String> available = new HashSet<>(Arrays.asList(providerColumns));
		return available.containsAll(desired);
	}

	public T findById(final long id) {
		T result = readOne(contentResolver.query(uri, null, "_ID =?", new String[] { String.valueOf(id) }, null));

		return result;
	}

	/**
	 * Returns the new row's URI and also sets the model's id from that URI's last path segment. On
	 * a batch failure it logs, returns null and leaves the id unchanged, which save uses to report
	 * failure.
	 */
	public Uri insert2(T model) {
		Uri insertUri = null;
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();

		addInsertOperation(ops, model);
		try {
			ContentProviderResult[] result = getContentResolver().applyBatch(AuthorityResolver.authority, ops);
			// Result 0 belongs to the model's own insert, because addInsertOperation puts it ahead
			// of any related operations.
			insertUri = result[0].uri;
			model.setId(Long.parseLong(insertUri.getLastPathSegment()));
		} catch (RemoteException | OperationApplicationException e) {
			Log.e(logTag, "Error inserting record", e);
			insertUri = null;
		}
		return insertUri;
	}

	public int deleteById(final long id) {
		return getContentResolver().delete(uri, "_id = ?", new String[] { String.valueOf(id) });
	}

	public int deleteByServerId(final long serverId) {
		return getContentResolver().delete(uri, "server_id = ?", new String[] { String.valueOf(serverId) });
	}

	public int deleteByUserId(final long userId) {
		int result = 0;

		// Tables without a user_id column are left untouched and 0 is returned.
		if (supportsProjection(new String[] { "user_id" })) {
			result = getContentResolver().delete(uri, "user_id = ?",
					new String[] { Long.toString(userId) });
		}

		return result;
	}

	public int update2(T model) {
		int ret = 0;

		ArrayList<ContentProviderOperation> ops = new ArrayList<>();

		addUpdateOperation(ops, model);
		try {
			ContentProviderResult[] result = getContentResolver().applyBatch(AuthorityResolver.authority, ops);
			// The count is the number of rows the main update matched. It is 0 when the optimistic
			// lock finds a different version_num.
			ret = result[0].count;
		} catch (RemoteException | OperationApplicationException e) {
			Log.e(logTag, "Error updating record", e);
		}

		return ret;
	}

	public boolean save(T model) {
		boolean ret = true;

		// An id above 0 means the row already exists and is updated; otherwise the model is
		// inserted, and success means insert2 assigned an id.
		if (model.getId() > 0) {
			ret = update2(model) > 0;
		} else {
			insert2(model);
			ret = model.getId() > 0;
		}

		return ret;
	}

	/**
	 * A null cursor gives null rather than an empty list. The cursor is not closed here; readList
	 * closes it.
	 */
	public List<T> cursorToList(Cursor cursor) {
		List<T> list = null;

		if (cursor != null) {
			list = new ArrayList<>();

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				T model = toModel(cursor);
				list.add(model);
				cursor.moveToNext();
			}
		}

		return list;
	}

	public List<T> readList(Cursor c) {
		try {
			return cursorToList(c);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public T readFirst(Cursor c) {
		// Does not close the cursor; readOne wraps it and always closes it.
		return (c != null && c.moveToFirst()) ? toModel(c) : null;
	}

	public T readOne(Cursor c) {
		try {
			return readFirst(c);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public List<T> findAll() {
		List<T> list;

		String selection = null;
		String[] selectionArgs = null;

		// Rows marked DELETING are pending removal and are hidden whenever the table has a
		// rest_state column.
		if (supportsProjection(new String[] { "rest_state" })) {
			selection = "rest_state!=?";
			selectionArgs = new String[] { RestState.DELETING.name() };
		}

		Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

		list = readList(cursor);

		return list;
	}

	public List<T> findAllForUser(long userId) {
		List<T> list;

		// For tables without user_id, every non-deleting row is returned whatever the userId.
		if (supportsProjection(new String[] { "user_id" })) {
			String selection = "user_id=? and rest_state!=?";
			String[] selectionArgs = { String.valueOf(userId), RestState.DELETING.name() };

			Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

			list = readList(cursor);

		} else {
			list = findAll();
		}

		return list;
	}

	public T findByServerId(final long serverId) {
		T result = readOne(contentResolver.query(uri, null, "server_id=?",
				new String[] { String.valueOf(serverId) }, null));

		return result;
	}

	public int updateRestState(T model) {
		return updateRestState(model.getId(), model.getRestState());
	}

	/**
	 * Writes rest_state directly, outside any batch, with no version check and without changing
	 * version_num.
	 */
	public int updateRestState(long id, RestState restState) {
		ContentValues cv = new ContentValues();
		cv.put("rest_state", restState.name());
		return contentResolver.update(uri, cv, "_id=?", new String[] { String.valueOf(id) });
	}

	public List<T> findDirtyServerRecords(Long userId) {
		String[] selectionArgs = { RestState.DIRTY.name() };
		// Finds rows already known to the server, since server_id is set, that have local changes.
		// A null userId, or a table without user_id, returns them for all users.
		String selection = "server_id is not null  and rest_state in (?)";

		if (userId != null && supportsProjection(new String[] { "user_id" })) {
			selection += " and user_id=" + userId;
		}

		Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, "_id");

		return readList(cursor);
	}

	/**
	 * Finds rows waiting to be deleted, ordered by _id, with the same optional user filter.
	 */
	public List<T> findDeleting(Long userId) {
		String[] selectionArgs = { RestState.DELETING.name() };
		String selection = "rest_state = ?";

		if (userId != null && supportsProjection(new String[] { "user_id" })) {
			selection += " and user_id=" + userId;
		}
		Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, "_id ASC");

		return readList(cursor);
	}

	public List<T> findDirtyNew(Long userId) {
		String[] selectionArgs = { RestState.DIRTY.name() };
		// Finds locally created DIRTY rows that have no server_id yet, which means they have never
		// been uploaded.
		String selection = "server_id is null and rest_state in (?)";

		if (userId != null && supportsProjection(new String[] { "user_id" })) {
			selection += " and user_id=" + userId;
		}
		Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, "_id ASC");

		return readList(cursor);

	}

	public void addInsertOperation(List<ContentProviderOperation> operations, T model) {
		operations.add(ContentProviderOperation.newInsert(uri).withValues(toContentValues(model)).build());
	}

	/**
	 * Returns null when no row has this id or the query gives no cursor.
	 */
	public Long getVersionNum(long recordId) {
		Cursor c = getContentResolver().query(uri, new String[] { "version_num" },
				"_id = ?", new String[] { Long.toString(recordId) }, null);
		Long versionNum = null;

		if (c != null) {
			if (c.moveToFirst()) {
				versionNum = c.getLong(0);
			}
			c.close();
		}

		return versionNum;
	}

	/**
	 * Determine if a record has a newer version number
	 *
	 * @return Null if the version is not newer, otherwise returns the stored
	 *         version
	 */
	public Long getVersionIfNewer(long recordId, long versionNum) {
		// For example, with 5 stored, passing 4 returns 5, while passing 5 or 6 returns null.
		Long existingVersion = getVersionNum(recordId);
		Long result = null;

		if (existingVersion != null && existingVersion > versionNum) {
			result = existingVersion;
		}

		return result;
	}

	public void addUpdateOperation(List<ContentProviderOperation> operations, T model) {
		// By default the stored version must match and the version number is not bumped.
		addUpdateOperation(operations, model, true, false);
	}

	public void addUpdateOperation(List<ContentProviderOperation> operations, T model, boolean requireVersionMatch,
			boolean incrementVersion) {
		String where = "_id = ?";
		String[] params = null;

		// If this query result is projecting version_num, do an optimistic lock
		if (supportsProjection(new String[] { "version_num" }) && requireVersionMatch) {
			where += " AND version_num = ?";
			// The parameters capture the current version before any increment. For example, id 12
			// at version 3 selects "_id = ? AND version_num = ?" with {"12", "3"}. If
			// incrementVersion is set, the values then write 4, so the lock still compares against
			// the stored 3.
			params = new String[] { Long.toString(model.getId()), Long.toString(model.getVersionNum()) };
		} else {
			params = new String[] { Long.toString(model.getId()) };
		}

		if (incrementVersion) {
			model.setVersionNum(model.getVersionNum() + 1);
		}

		operations.add(ContentProviderOperation.newUpdate(uri).withValues(toContentValues(model))
				.withSelection(where, params).build());
	}

	public T populateFromCursor(Cursor cursor, T result) {

		result.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		// A NULL server_id becomes 0, the same value that toBaseContentValues treats as "no server
		// id" and leaves out.
		if (cursor.isNull(cursor.getColumnIndex("server_id"))) {
			result.setServerId(0);
		} else {
			result.setServerId(cursor.getLong(cursor.getColumnIndex("server_id")));
		}
		result.setLastChangedDate(new DateTime(
				cursor.getLong(cursor.getColumnIndex("last_mod_date"))));
		// rest_state is parsed from its enum name, with NONE given as the default.
		result.setRestState(EnumParser.parseEnum(RestState.class,
				cursor.getString(cursor.getColumnIndex("rest_state")), RestState.NONE));

		// getColumnIndex returns -1 when the column is absent, as with a narrower projection or a
		// table without versions, so the version is read only when present.
		int colIndex = cursor.getColumnIndex("version_num");
		if (colIndex >= 0) {
			result.setVersionNum(cursor.getLong(colIndex));
		}

		return result;
	}

	public ContentValues toBaseContentValues(IModel model) {
		ContentValues cv = new ContentValues();

		cv.put("last_mod_date", model.getLastChangedDate().getMillis());

		// A server id of 0 is left out rather than written, so an update never clears a server_id
		// that is already stored.
		if (model.getServerId() > 0) {
			cv.put("server_id", model.getServerId());
		}

		cv.put("rest_state", model.getRestState().name());

		if (supportsProjection(new String[] { "version_num" })) {
			cv.put("version_num", model.getVersionNum());
		}

		return cv;
	}

	/**
	 * Static so callers can queue a delete for any URI without having a provider instance.
	 */
	public static ContentProviderOperation newDeleteOperation(Uri uri, long id) {

		return ContentProviderOperation.newDelete(uri).withSelection("_id = ?",
				new String[] { Long.toString(id) }).build();
	}

	protected void putValue(ContentValues cv, String colName, Object value) {
		if (value == null) {
			cv.putNull(colName);
		} else if (value instanceof Integer) {
			cv.put(colName, (Integer) value);
		} else if (value instanceof Double) {
			cv.put(colName, (Double) value);
		} else if (value instanceof Boolean) {
			// Booleans are stored as 1 and 0, and DateTime and Duration values as milliseconds.
			// Types not listed, such as Long, fall through to their String.valueOf text.
			cv.put(colName, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof String) {
			cv.put(colName, (String) value);
		} else if (value instanceof DateTime) {
			cv.put(colName, ((DateTime) value).getMillis());
		} else if (value instanceof Duration) {
			cv.put(colName, ((Duration) value).getMillis());
		} else {
			cv.put(colName, String.valueOf(value));
		}
	}

}
