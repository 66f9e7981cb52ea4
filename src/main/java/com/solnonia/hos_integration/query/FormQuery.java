/*
 * Looks up a single form by the value of its "item" column, using the inherited provider's content
 * resolver and row reader.
 */
package com.solnonia.hos_integration.query;

import android.content.Context;
import android.database.Cursor;

import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.provider.FormTable;
import com.solnonia.vtlib.provider.forms.FormProvider;

public class FormQuery extends FormProvider {

    public FormQuery(Context context) {
        super(context);
    }

    /**
     * The item is bound as a selection argument, not spliced into the query. readOne turns the
     * cursor into a single Form, and callers such as InspectionBuilder check the result for null.
     */
    public Form getFormByItem(String item) {
        Cursor cursor = getContentResolver().query(
                FormTable.contentUri, null, "item=?",
                new String[]{item}, null);

        return (Form) readOne(cursor);
    }
}
