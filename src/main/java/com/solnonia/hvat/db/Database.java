/*
 * Keeps a single process-wide handle on the app database. It is opened writable on first request
 * with foreign keys turned on, and exposes the path and message DAOs built on that connection.
 * Callers go through getInstance, which is the only place open runs, so the DAO fields are set
 * only after that call.
 */
package com.solnonia.hvat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Database {
    private DatabaseOpenHelper helper;
    private SQLiteDatabase db;

    public PathDao pathDao;
    public MessageDao messageDao;

    /**
     * Schema of the path table, where tag must be unique; the two index statements are appended
     * after the create statement.
     */
    static final String CREATE_PATH_SQL =
            "create table path ("
                    + "_id integer primary key autoincrement,"
                    + "path_server_id int,"
                    + "is_recording int,"
                    + "meters double,"
                    + "start_time int,"
                    + "stop_time int,"
                    + "tag text unique);"
                    + createIndex("path_id_idx", "path", "path_server_id")
                    + createIndex("tag_idx", "path", "tag");

    /**
     * For example, it yields " CREATE INDEX IF NOT EXISTS tag_idx ON path(tag);". The leading space
     * separates it from the preceding statement.
     */
    private static String createIndex(String idx, String tbl, String col) {
        return " CREATE INDEX IF NOT EXISTS " + idx + " ON " + tbl + "(" + col + ");";
    }

    private static Database instance;

    public static synchronized Database getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the singleton keeps no reference to an
            // activity.
            instance = new Database(context.getApplicationContext());
            instance.open();
        }

        return instance;
    }

    private Database(Context context) {
        helper = new DatabaseOpenHelper(context);
    }

    private Database open() {
        db = helper.getWritableDatabase();
        // SQLite sets foreign key enforcement per connection, so it is switched on right after
        // this connection opens. Both index statements use IF NOT EXISTS, so running them on an
        // existing file does nothing.
        db.execSQL("PRAGMA foreign_keys = ON");
        // execSQL runs a single statement, so each index is created on its own.
        db.execSQL(createIndex("path_id_idx", "path", "path_server_id"));
        db.execSQL(createIndex("tag_idx", "path", "tag"));
        pathDao = new PathDao(db);
        messageDao = new MessageDao(db);
        return this;
    }
}
