package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.hoslib.model.IFields;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes name/value child rows that belong to a parent model.
 */
public class FieldsHelper {

    /**
     * Reads fields from the database for a parent entity model. The fields table requires
     * a column called name and a column called value.
     *
     * @param resolver  ContentResolver
     * @param uri       ContentResolver uri of the fields table
     * @param parentCol Column on the fields table pointing back to the parent model
     * @param parentId  ID of the parent model
     * @return Fields as Map<String, String> object
     */
    public static Map<String, String> readFields(ContentResolver resolver, Uri uri,
                                                 String parentCol, long parentId) {
        Cursor c = resolver.query(uri,
                new String[]{"name", "value"},
                parentCol + "=?",
                new String[]{String.valueOf(parentId)},
                null
        );

        Map<String, String> fields = new HashMap<String, String>();
        // On an empty result, isAfterLast is already true, so an empty map is returned. If names
        // repeat, the later row overwrites the earlier one.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            fields.put(
                    c.getString(0), !c.isNull(1) ? c.getString(1) : null);
            c.moveToNext();
        }
        c.close();

        return fields;
    }

    /**
     * position must be the index in ops of the parent's insert. Each field row takes colParent
     * from that insert's resulting row id when the batch is applied.
     */
    public static void addInsertFieldOperations(List<ContentProviderOperation> ops,
                                                ContentResolver resolver, Uri uri, String colParent,
                                                IFields parentModel, int position) {
        for (Map.Entry<String, String> field : parentModel.getFields().entrySet()) {
            ContentValues val = new ContentValues();
            val.put("name", field.getKey());

            if (field.getValue() == null) {
                val.putNull("value");
            } else {
                val.put("value", field.getValue());
            }

            ops.add(ContentProviderOperation.newInsert(uri)
                            .withValues(val)
                            .withValueBackReference(colParent, position)
                            .build()
            );
        }

    }

    /**
     * The delete and the replacement inserts run only when ops is applied.
     */
    public static void addFieldOperations(List<ContentProviderOperation> ops,
                                          ContentResolver resolver, Uri uri, String colParent, IFields parentModel) {
        // Clear out all existing fields.

        ops.add(ContentProviderOperation.newDelete(uri)
                .withSelection(colParent + "=?", new String[]{Long.toString(parentModel.getId())})
                .build());
        for (Map.Entry<String, String> field : parentModel.getFields().entrySet()) {
            ContentValues val = new ContentValues();
            val.put("name", field.getKey());
            val.put("value", field.getValue());
            // The parent id is written directly, so the parent must already have its row id; no
            // back-reference is used.
            val.put(colParent, parentModel.getId());

            ops.add(ContentProviderOperation.newInsert(uri).withValues(val).build());
        }

    }


}
