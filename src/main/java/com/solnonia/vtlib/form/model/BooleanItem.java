/*
 * Holds a yes/no inspection answer as a primitive boolean, exposes it to the form layer as a
 * string, and supplies the boolean editor that edits it.
 */
package com.solnonia.vtlib.form.model;

import android.content.Context;

import com.solnonia.vtlib.form.editor.BooleanItemEditor;
import com.solnonia.vtlib.form.editor.FormItemEditor;

public class BooleanItem extends InspectionItem {

    private static final long serialVersionUID = 1L;

    private boolean value;

    public BooleanItem() {
        super(ItemType.BOOLEAN);
    }

    @Override
    public String getValue() {
        return Boolean.toString(value);
    }

    @Override
    public void setValue(String newValue) {
        // Only a case-insensitive "true" sets the flag, so null, "yes", "1" or any other text all
        // give false, and getValue therefore only ever returns "true" or "false".
        value = newValue != null && newValue.equalsIgnoreCase("true");
    }

    @Override
    public FormItemEditor getDefaultEditor(Context ctx) {
        return new BooleanItemEditor(this, ctx);
    }
}
