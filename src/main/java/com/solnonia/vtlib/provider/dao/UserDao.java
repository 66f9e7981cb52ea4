/*
 * Maps User rows (email, first and last name, and roles text) to and from the user table. It also
 * finds users by server id while skipping rows marked for deletion.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.provider.UserTable;

import java.util.List;

public class UserDao extends BaseModelProvider {

    public UserDao(Context ctx) {
        super(ctx, UserTable.contentUri);
    }

    public User cursorToUser(Cursor c) {
        User model = new User();
        populateFromCursor(c, model);

        model.setEmail(c.getString(c.getColumnIndex("email")))
                .setFirstName(c.getString(c.getColumnIndex("first_name")))
                .setLastName(c.getString(c.getColumnIndex("last_name")))
        ;

        // Roles are kept as one text column and converted with User.string2roles. If parsing
        // throws, addAllRole never runs and the user is returned without those roles.
        String strroles = c.getString(c.getColumnIndex("roles"));
        try {
            model.addAllRole(User.string2roles(strroles));
        } catch (Exception e) {
            // Roles that cannot be parsed are ignored.
        }

        return model;
    }

    public ContentValues userToValues(User model) {
        ContentValues val = toBaseContentValues(model);

        val.put("email", model.getEmail());
        val.put("first_name", model.getFirstName());
        val.put("last_name", model.getLastName());
        // roles2string is the counterpart of the string2roles call in cursorToUser.
        val.put("roles", model.roles2string());

        return val;
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        return containsAllColumns(new String[]{
                "_id", "last_mod_date", "rest_state", "server_id", "email",
                "first_name", "last_name"
        }, projection);
    }

    @Override
    public IModel toModel(Cursor c) {
        return cursorToUser(c);
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return userToValues((User) model);
    }

    @Override
    public List<User> findAllForUser(long userId) {
        // The given id is matched against server_id, and rows whose rest_state is DELETING are
        // left out, so a user being removed no longer shows up.
        String where = "server_id=? and rest_state!=?";
        String[] args = {String.valueOf(userId), RestState.DELETING.name()};
        Cursor c = getContentResolver().query(getUri(), null, where, args, null);
        return readList(c);
    }
}
