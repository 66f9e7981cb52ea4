/*
 * Maps form_item rows to FormField objects and back, and fetches or removes all fields of one form
 * by that form's id. The base class supplies the URI-bound reading and writing. This class adds
 * the column mapping and a projection check over its known columns.
 */
package com.solnonia.vtlib.provider.forms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.form.model.FormField;
import com.solnonia.vtlib.form.model.ItemType;
import com.solnonia.vtlib.provider.FormItemTable;
import com.solnonia.vtlib.provider.dao.BaseModelProvider;

import java.util.List;

public class FormFieldProvider extends BaseModelProvider {
    public FormFieldProvider(Context context) {
        super(context, FormItemTable.contentUri);
    }

    public FormField readFormField(Cursor cursor) {
        FormField field = new FormField();
        populateFromCursor(cursor, field);
        // The model's group is stored in the area column and its comment in description;
        // toContentValues mirrors this mapping.
        field.setGroup(cursor.getString(cursor.getColumnIndex("area")));
        field.setComment(cursor.getString(cursor.getColumnIndex("description")));
        field.setFormId(cursor.getLong(cursor.getColumnIndex("form_id")));
        field.setImageName(cursor.getString(cursor.getColumnIndex("image_name")));
        field.setName(cursor.getString(cursor.getColumnIndex("name")));
        // valueOf throws if the stored text is null or is not an exact ItemType constant name.
        field.setType(ItemType.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
        return field;
    }

    public ContentValues toContentValues(FormField field) {
        ContentValues values = toBaseContentValues(field);

        values.put("area", field.getGroup());
        values.put("description", field.getComment());
        values.put("form_id", field.getFormId());
        values.put("image_name", field.getImageName());
        values.put("name", field.getName());
        // The enum is saved by its constant name so that readFormField can restore it with
        // valueOf.
        values.put("type", field.getType().name());

        return values;
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        String[] availableColums = new String[]{BaseColumns._ID,
                "last_mod_date",
                "rest_state",
                "server_id",
                "area",
                "description",
                "form_id",
                "image_name",
                "name",
                "type"
        };
        // Lists the shared base columns plus this table's own; the base helper checks the
        // requested projection against this list.
        return containsAllColumns(availableColums, projection);
    }

    @Override
    public IModel toModel(Cursor cursor) {
        return readFormField(cursor);
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return toContentValues((FormField) model);
    }

    /**
     * Selects rows by the form's local id, not its server id, ordered by _ID.
     */
    public List<FormField> getFieldsForForm(Form form) {
        Cursor c = getContentResolver().query(
                FormItemTable.contentUri,
                null,
                "form_id = ?",
                new String[]{String.valueOf(form.getId())},
                BaseColumns._ID
        );
        return readList(c);
    }

    /**
     * Removes every field row whose form_id matches the form's local id, in one immediate delete
     * outside any batch.
     */
    public void deleteFieldsForForm(Form form) {
        getContentResolver().delete(
                FormItemTable.contentUri,
                "form_id=?",
                new String[]{String.valueOf(form.getId())}
        );
    }
}
