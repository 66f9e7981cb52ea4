/*
 * Maps connection status rows to DeviceManagerConnectionStatus objects and back, and keeps a
 * history where at most one row is open, meaning it has no end_timestamp. readStatus and
 * toContentValues convert between cursor rows and models, and the IModel overrides route the base
 * class to them. insertStatus finds the current open row, closes it and inserts the new one in a
 * single provider batch, so the old end time equals the new begin time. closeOpenStatus instead
 * ends every open row directly without inserting.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.vtlib.model.impl.DeviceManagerConnectionStatus;
import com.solnonia.vtlib.provider.AuthorityResolver;
import com.solnonia.vtlib.provider.DeviceManagerConnectionStatusTable;
import com.solnonia.vtlib.util.EnumParser;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class ConnectionStatusDao extends BaseModelProvider {

	private static final String TAG = ConnectionStatusDao.class.getSimpleName();
	
	@Override
	public ContentValues toContentValues(IModel model) {
		return toContentValues((DeviceManagerConnectionStatus)model);
	}

	@Override
	public IModel toModel(Cursor cursor) {
		return readStatus(cursor);
	}

	public ConnectionStatusDao(Context context) {
		super(context, DeviceManagerConnectionStatusTable.contentUri);
	}
	
	/**
	 * Builds a model from the current cursor row. Base fields come from populateFromCursor, then
	 * the columns of this table are read. Nullable columns are checked first, so a missing end
	 * time or asset leaves those model fields unset.
	 */
	public DeviceManagerConnectionStatus readStatus(Cursor cursor) {
		DeviceManagerConnectionStatus item = new DeviceManagerConnectionStatus();
		populateFromCursor(cursor, item);
		
		// The begin time is stored as epoch milliseconds and is read without a null check.
		item.setBeginTimestamp(new DateTime(cursor.getLong(cursor.getColumnIndex("begin_timestamp"))));
		
        if (!cursor.isNull(cursor.getColumnIndex("end_timestamp"))) 
        	item.setEndTimestamp(new DateTime(cursor.getLong(cursor.getColumnIndex("end_timestamp"))));
        
        if (!cursor.isNull(cursor.getColumnIndex("asset_id"))) {
			item.setAssetId(cursor.getLong(cursor.getColumnIndex("asset_id")));
		} 
		
		String statusName = cursor.getString(cursor.getColumnIndex("connection_status"));
        // A stored name is mapped back to the enum, with DISCONNECTED passed as the fallback
        // value.
        DeviceManagerConnectionStatus.ConnectionStatus status = EnumParser.parseEnum(DeviceManagerConnectionStatus.ConnectionStatus.class, statusName, DeviceManagerConnectionStatus.ConnectionStatus.DISCONNECTED);
        item.setConnectionStatus(status);
		item.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
		
        return item;
	}
	
	/**
	 * The reverse of readStatus. Timestamps and the status name are stored in the same forms that
	 * readStatus reads.
	 */
	public ContentValues toContentValues(DeviceManagerConnectionStatus item) {
		ContentValues values = toBaseContentValues(item);
		
		putValue(values, "begin_timestamp", item.getBeginTimestamp());
        putValue(values, "end_timestamp", item.getEndTimestamp());
        putValue(values, "asset_id", item.getAssetId());

        // This overwrites whatever putValue stored for begin_timestamp with plain epoch
        // milliseconds, matching how readStatus parses it. getBeginTimestamp() must not be null
        // here.
        values.put("begin_timestamp", item.getBeginTimestamp().getMillis());
		// The enum name is stored as text, so renaming a constant breaks the parsing of older
		// rows.
		values.put("connection_status", item.getConnectionStatus().name());
		values.put("user_id", item.getUserId());

        return values;
	}

	@Override
	public boolean supportsProjection(String[] projection) {
		String[] allColumns = {
				"_id",
				"user_id",
				"begin_timestamp",
				"end_timestamp",
				"connection_status",
				"asset_id",
				"last_mod_date",
				"server_id"
		};
		
		return containsAllColumns(allColumns, projection);
	}
	
	
	/**
	 * Queries all columns (null projection) for rows still open. readOne turns the cursor into at
	 * most one model, so if several rows are open, only one of them is returned.
	 */
	public DeviceManagerConnectionStatus findOpenStatus() {
		String selection = "end_timestamp IS NULL";
        Cursor cursor = getContentResolver().query(DeviceManagerConnectionStatusTable.contentUri, null, selection, null, null);
		
        return (DeviceManagerConnectionStatus) readOne(cursor);
	}
	
	
	/**
	 * Inserts a new status. This method may also close one previous open status.
	 * 
	 * @return Uri of the inserted status, or null if the batch failed.
	 */
	public Uri insertStatus(DeviceManagerConnectionStatus.ConnectionStatus status, long userId, Long assetId) {
		// Only the one row returned by findOpenStatus gets closed. Any other open rows stay open.
		DeviceManagerConnectionStatus existingStatus = findOpenStatus();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		// One timestamp is shared by the close and the insert, so the history has no gap or
		// overlap between the two rows.
		DateTime updateTime = DateTime.now();
		
		if (existingStatus != null) {
			existingStatus.setEndTimestamp(updateTime);
			addUpdateOperation(ops, existingStatus);
		} 
				
		DeviceManagerConnectionStatus newStatus = new DeviceManagerConnectionStatus();
		newStatus.setConnectionStatus(status);
		newStatus.setBeginTimestamp(updateTime);
		newStatus.setUserId(userId);
		newStatus.setAssetId(assetId);
		
		// The insert is appended after the optional update. Its result is therefore always the
		// last element of the batch result: index 1 when a row was closed, index 0 otherwise.
		addInsertOperation(ops, newStatus);
		
		Uri statusUri = null;
		
		try {
			ContentProviderResult[] resultArr = getContentResolver().applyBatch(AuthorityResolver.authority, ops);

			// Put the inserted id back into the status record.
			statusUri = resultArr[resultArr.length - 1].uri;
			// The inserted row's id is the last path segment of the returned URI, and it is copied
			// back onto newStatus.
			newStatus.setId(Long.parseLong(statusUri.getLastPathSegment()));
		} catch (RemoteException | OperationApplicationException e) {
			Log.e(TAG, "Error inserting record", e);
		}
		
		// Stays null when the batch throws. In that case neither the close nor the insert is
		// reported as done.
		return statusUri;
	}
	
	
	/**
	 * Closes any previous open status.
	 */
	public int closeOpenStatus() {
		// Ends every row whose end_timestamp is null with the current time in milliseconds. The
		// return value is the number of rows updated, which is 0 when nothing was open.
		ContentValues values = new ContentValues();
		values.put("end_timestamp", DateTime.now().getMillis());
		String where = "end_timestamp is null";
		
		return getContentResolver().update(DeviceManagerConnectionStatusTable.contentUri, values, where, null);
	}
}
