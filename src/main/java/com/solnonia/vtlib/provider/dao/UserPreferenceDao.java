/*
 * Stores per-user preferences as rows of key, type and string value, and writes them only after a
 * change check. The typed setters turn their value into text and call savePreference.
 * savePreference reads the current row and writes only when the type or value differs; it updates
 * the matching key/user row, or inserts one if none matched. Each write marks the row DIRTY, and
 * the setters report whether anything was written.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.IUserPreference;
import com.solnonia.hoslib.model.impl.PrefType;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.model.impl.UserPreference;
import com.solnonia.vtlib.provider.UserPreferenceTable;

import java.util.List;

public class UserPreferenceDao extends BaseModelProvider {

    /**
     * Taken once from the context in the constructor; the preference queries here use it instead
     * of getContentResolver().
     */
    private ContentResolver resolver;

    public UserPreferenceDao(Context ctx) {
        super(ctx, UserPreferenceTable.contentUri);
        resolver = ctx.getContentResolver();
    }

    public IUserPreference cursorToPreference(Cursor c) {
        IUserPreference model = new UserPreference();

        populateFromCursor(c, model);

        model.setKey(c.getString(c.getColumnIndex("key")));
        model.setUserId(c.getLong(c.getColumnIndex("user_id")));
        // PrefType.valueOf throws IllegalArgumentException if the stored pref_type is not a
        // PrefType name, and NullPointerException if it is null.
        model.setPrefType(PrefType.valueOf(c.getString(c.getColumnIndex("pref_type"))));
        model.setStringVal(c.getString(c.getColumnIndex("string_val")));

        return model;
    }

    public ContentValues preferenceToValues(IUserPreference model) {
        ContentValues val = toBaseContentValues(model);

        val.put("key", model.getKey());
        val.put("user_id", model.getUserId());
        val.put("pref_type", model.getPrefType().name());
        val.put("string_val", model.getStringVal());

        return val;
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        return containsAllColumns(new String[]{
                "_id", "last_mod_date", "rest_state",
                "server_id", "key", "pref_type",
                "user_id", "string_val"
        }, projection);
    }

    @Override
    public IModel toModel(Cursor c) {
        return cursorToPreference(c);
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return preferenceToValues((IUserPreference) model);
    }

    public IUserPreference getPreference(long userIdServer, String key) {
        Cursor c = resolver.query(UserPreferenceTable.contentUri, null,
                "key=? and user_id=?",
                new String[]{key, String.valueOf(userIdServer)}, null
        );
        return (IUserPreference) readOne(c);
    }

    private boolean savePreference(long userIdServer, String key, PrefType prefType, String stringVal) {
        boolean isDirty = false;

        IUserPreference existing = getPreference(userIdServer, key);
        boolean isSameType = existing != null && existing.getPrefType() == prefType;
        // && binds before ?:, so the test is whether the type is the same and the stored value is
        // non-null. Stored BOOL "true" with a new BOOL "true" gives false. Stored INT "5" with a
        // new STRING "5" gives true because the types differ. No row and a null value gives false,
        // so nothing is saved.
        boolean isChanged = isSameType && existing.getStringVal() != null
                ? !existing.getStringVal().equals(stringVal) : stringVal != null;

        if (isChanged) {
            ContentValues val = new ContentValues();

            val.put("user_id", userIdServer);
            val.put("key", key);
            val.put("pref_type", prefType.name());
            val.put("string_val", stringVal);
            val.put("rest_state", RestState.DIRTY.name());

            String where = "key=? and user_id=?";
            String[] whereArg = {key, String.valueOf(userIdServer)};

            // Update-then-insert: if no row has this key and user, the same values are inserted as
            // a new row.
            int updates = resolver.update(UserPreferenceTable.contentUri, val, where, whereArg);

            if (updates == 0) {
                resolver.insert(UserPreferenceTable.contentUri, val);
            }

            // True whichever path ran, the update or the fallback insert.
            isDirty = true;
        }


        return isDirty;
    }

    public boolean setString(long userIdServer, String key, String value) {
        return savePreference(userIdServer, key, PrefType.STRING_PREF, value);
    }

    public boolean setBoolean(long userIdServer, String key, boolean value) {
        // Booleans and numbers are stored as their String.valueOf text, e.g. true as "true" and 42
        // as "42".
        return savePreference(userIdServer, key, PrefType.BOOL_PREF, String.valueOf(value));
    }

    public boolean setInt(long userIdServer, String key, int value) {
        return savePreference(userIdServer, key, PrefType.INT_PREF, String.valueOf(value));
    }

    public boolean setLong(long userIdServer, String key, long value) {
        return savePreference(userIdServer, key, PrefType.LONG_PREF, String.valueOf(value));
    }

    @Override
    public List<IUserPreference> findAllForUser(long userIdServer) {
        // Returns every preference for the user, including any whose rest_state is DELETING,
        // unlike UserDao's lookup.
        Cursor c = resolver.query(UserPreferenceTable.contentUri, null, "user_id=?", new String[]{String.valueOf(userIdServer)}, null);
        return readList(c);
    }
}
