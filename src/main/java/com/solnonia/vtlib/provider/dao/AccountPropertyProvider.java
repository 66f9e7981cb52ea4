/*
 * Maps account property rows, a name and a value plus the shared base columns, to AccountProperty
 * models and back, and looks one up by name. The base class drives the queries and batch writes
 * and calls toModel and toContentValues through the IModel overrides.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.provider.AccountPropertyTable;

public class AccountPropertyProvider extends BaseModelProvider {

	public AccountPropertyProvider(Context context) {
		super(context, AccountPropertyTable.contentUri);
	}

	public AccountProperty toAccountProperty(Cursor hrsCursor) {
		AccountProperty item = new AccountProperty();
		// The base columns are filled first; setName returns the item, so setValue is chained onto
		// the same object.
		populateFromCursor(hrsCursor, item);
		item.setName(hrsCursor.getString(hrsCursor.getColumnIndex("name"))).setValue(
				hrsCursor.getString(hrsCursor.getColumnIndex("value")));
		return item;
	}

	public ContentValues toContentValues(AccountProperty item) {
		ContentValues cv = toBaseContentValues(item);

		cv.put("name", item.getName());
		cv.put("value", item.getValue());

		return cv;
	}

	@Override
	public boolean supportsProjection(String[] projection) {
		// There is no version_num or user_id here, so updates skip the optimistic lock and
		// deleteByUserId always returns 0.
		String[] columns = new String[] { "_id", "last_mod_date",
				"rest_state", "server_id", "name",
				"value" };

		return containsAllColumns(columns, projection);
	}

	public AccountProperty findByName(String name) {

		// Both sides are lower-cased, so "Region" matches a stored "REGION"; a null name throws at
		// toLowerCase.
		String selection = String.format("lower(%s) = ?", "name");
		String[] selectionArgs = new String[] { name.toLowerCase() };

		// readOne closes the cursor and returns only the first row when several match, or null
		// when none do.
		AccountProperty result = (AccountProperty) readOne(getContentResolver().query(AccountPropertyTable.contentUri,
				null, selection, selectionArgs, null));

		return result;
	}

	@Override
	public IModel toModel(Cursor c) {
		return toAccountProperty(c);
	}

	@Override
	public ContentValues toContentValues(IModel m) {
		return toContentValues((AccountProperty) m);
	}

}
