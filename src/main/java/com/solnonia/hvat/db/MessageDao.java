/*
 * Converts Contact models to rows of the message table and back.
 */
package com.solnonia.hvat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solnonia.hvat.model.Contact;

public class MessageDao extends BaseDao<Contact> {

    public MessageDao(SQLiteDatabase db) {
        super(db, "message");
    }

    protected Contact fromCursor(Cursor cursor) {
        // Columns are read by position in create order: _id, email, phone_number. The Contact
        // constructor takes the phone before the email.
        long id = cursor.getLong(0);
        String email = cursor.getString(1);
        String sms = cursor.getString(2);

        return new Contact(id, sms, email);
    }

    protected ContentValues toValues(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("email", contact.getEmail());
        values.put("phone_number", contact.getPhone());
        return values;
    }
}
