/*
 * Binds the shared JSON parsing base to the Form type with no custom field handling.
 */
package com.solnonia.vtlib.model.parser;

import android.content.Context;

import com.solnonia.vtlib.form.model.Form;

public class FormJsonParser extends AbstractJsonParser<Form> {
    public FormJsonParser(Context context) {
        super(Form.class);
    }
}
