/*
 * Creates and versions the hvat.db file at schema version 10. It holds a path table and a message
 * table of contact email and phone number. Any version change, up or down, drops both tables and
 * rebuilds them empty.
 */
package com.solnonia.hvat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseOpenHelper extends SQLiteOpenHelper {

    DatabaseOpenHelper(Context context) {
        super(context, "hvat.db", null, 10);
    }

    @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL(Database.CREATE_PATH_SQL);

        String createMessageSql = "create table message (" +
                "_id integer primary key autoincrement," +
                "email text," +
                "phone_number text" +
                ");";
        db.execSQL(createMessageSql);
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(Database.class.getSimpleName(),
                "Upgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");
        dropTables(db);
        onCreate(db);
    }

    @Override public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        // The tables are dropped here and again inside onUpgrade; IF EXISTS turns the second drop
        // into a no-op.
        onUpgrade(db, oldVersion, newVersion);
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS path;");
        db.execSQL("DROP TABLE IF EXISTS message;");
    }
}
