/*
 * Shares SQLite persistence for a single table of models. Subclasses supply the conversions from a
 * model to ContentValues and from a cursor row to a model. These methods run inserts, updates,
 * deletes and queries keyed by the _id column, and close each cursor they read.
 */
package com.solnonia.hvat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solnonia.vtlib.model.impl.Model;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T extends Model> {

    protected SQLiteDatabase db;
    private String tableName;

    public BaseDao(SQLiteDatabase db, String tableName) {
        this.db = db;
        this.tableName = tableName;
    }

    public long insert(T m) {
        ContentValues values = toValues(m);
        // db.insert returns -1 on failure, and that value is still written into the model as its
        // id.
        long id = db.insert(tableName, null, values);
        m.setId(id);
        return id;
    }

    public boolean delete(long modelId) {
        return db.delete(tableName, "_id =" + modelId, null) > 0;
    }

    protected abstract ContentValues toValues(T m);

    public List<T> findAll() {
        Cursor cursor = db.query(tableName, null, null, null, null, null, "_ID ASC");
        return cursorToList(cursor);
    }

    protected abstract T fromCursor(Cursor cursor);

    /**
     * Only the first row is read. A null or empty cursor yields null, and a non-null cursor is
     * closed either way.
     */
    protected T cursorToModel(Cursor cursor) {
        T model = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                model = fromCursor(cursor);
            }
            cursor.close();
        }
        return model;
    }

    public T findLast() {
        return this.cursorToModel(db.query(tableName, null, null, null, null, null, "_ID DESC", "1"));
    }

    protected List<T> cursorToList(Cursor cursor) {
        List<T> modelList = new ArrayList<T>();
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            modelList.add(fromCursor(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return modelList;
    }

    public boolean update(T m) {
        long id = m.getId();
        ContentValues values = toValues(m);
        int affected = db.update(tableName, values, "_ID = " + id, null);

        return  affected > 0;
    }
}
