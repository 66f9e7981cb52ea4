/*
 * Reads and writes forms together with their fields and media. Reading a row also loads the form's
 * fields through FormFieldProvider and its media through a form-specific MediaDbAdapter. Writing
 * appends to a batch of ContentProviderOperations. The form's own insert or update goes in first,
 * and the field and media operations that follow refer back to it by its index in the batch.
 */
package com.solnonia.vtlib.provider.forms;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.form.model.FormField;
import com.solnonia.vtlib.provider.FormTable;
import com.solnonia.vtlib.provider.dao.BaseModelProvider;

import java.util.List;

public class FormProvider extends BaseModelProvider {

    private FormFieldProvider fieldProvider;
    private MediaDbAdapter mediaProvider;

    public FormProvider(Context context) {
        super(context, FormTable.contentUri);
        fieldProvider = new FormFieldProvider(context);
        mediaProvider = MediaDbAdapter.createForForms(context);
    }

    public Form readForm(Cursor cursor) {
        Form form = new Form();
        populateFromCursor(cursor, form);
        form.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        form.setImage(cursor.getString(cursor.getColumnIndex("image")));
        // The name is kept in the item column, and toContentValues writes it back there.
        form.setName(cursor.getString(cursor.getColumnIndex("item")));
        form.setTag(cursor.getString(cursor.getColumnIndex("tag")));
        // Each form read triggers one field query and one media lookup, so reading a list of forms
        // costs two extra lookups per row.
        form.addAllFormFields(fieldProvider.getFieldsForForm(form));
        form.setMedia(mediaProvider.findByReference(form.getId()));
        return form;
    }


    public ContentValues toContentValues(Form form) {
        ContentValues values = toBaseContentValues(form);

        values.put("description", form.getDescription());
        values.put("image", form.getImage());
        values.put("item", form.getName());
        values.put("tag", form.getTag());

        return values;
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        String[] availableColumns = new String[]{
                BaseColumns._ID,
                "last_mod_date",
                "rest_state",
                "server_id",
                "description",
                "image",
                "item",
                "tag"
        };
        return containsAllColumns(availableColumns, projection);
    }

    @Override
    public IModel toModel(Cursor cursor) {
        return readForm(cursor);
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return toContentValues((Form) model);
    }

    public void addInsertOperation(List<ContentProviderOperation> ops, Form form) {
        super.addInsertOperation(ops, form);
        // After the base call, refIndex is the last position in ops, where the form's insert is
        // expected to sit. For example, if ops held 3 entries and the base added one, refIndex is
        // 3. Each field insert then takes form_id from the row id that operation yields when the
        // batch is applied.
        int refIndex = ops.size() - 1;

        // With no field list, neither the field inserts nor the media sync are queued.
        if (form.getFormFields() != null) {
            for (FormField field : form.getFormFields()) {
                ops.add(
                        ContentProviderOperation.newInsert(fieldProvider.getUri())
                                .withValues(fieldProvider.toContentValues(field))
                                .withValueBackReference("form_id", refIndex)
                                .build()
                );
            }
            // Media operations are queued after the field inserts and use the same refIndex into
            // the batch.
            mediaProvider.syncMedia(ops, form.getMedia(), form.getId(), refIndex);
        }
    }

    @Override
    public void addInsertOperation(List ops, IModel model) {
        addInsertOperation(ops, (Form) model);
    }

    public void addUpdateOperation(List<ContentProviderOperation> ops,
                                    Form form, boolean isNotLive, boolean disableDeleteOperation) {
        super.addUpdateOperation(ops, form, isNotLive, disableDeleteOperation);
        // This is computed before the delete and the field inserts are appended, so it indexes the
        // form's own update operation.
        int refIndex = ops.size() - 1;

        // Old fields are deleted within the same batch, so they go only when ops is applied.
        ops.add(
                ContentProviderOperation.newDelete(fieldProvider.getUri())
                        .withSelection("form_id = ?", new String[]{String.valueOf(form.getId())})
                        .build()
        );
        // Unlike the insert path, each field is stamped with the existing form id and queued
        // through FormFieldProvider's own insert, after the delete that clears the old rows.
        for (FormField field : form.getFormFields()) {
            field.setFormId(form.getId());
            fieldProvider.addInsertOperation(ops, field);
        }
        mediaProvider.syncMedia(ops, form.getMedia(), form.getId(), refIndex);
    }

    @Override
    public void addUpdateOperation(List ops, IModel model, boolean isNotLive, boolean disableDeleteOperation) {
        addUpdateOperation(ops, (Form) model, isNotLive, disableDeleteOperation);
    }
}
