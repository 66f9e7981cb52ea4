/*
 * Holds a numeric inspection answer as a nullable Double, converting to and from the string form
 * the form layer uses, and supplies the decimal editor for it.
 */
package com.solnonia.vtlib.form.model;

import android.content.Context;

import com.solnonia.vtlib.form.editor.DecimalEditor;
import com.solnonia.vtlib.form.editor.FormItemEditor;

public class DecimalItem extends InspectionItem {

    private static final long serialVersionUID = 1L;

    private Double value;

    public DecimalItem() {
        super(ItemType.DECIMAL);
    }

    @Override
    public String getValue() {
        // An unset or unparsable value reads back as an empty string rather than "null"; a parsed
        // "3.50" reads back as "3.5".
        return value != null ? Double.toString(value) : "";
    }

    @Override
    public void setValue(String newValue) {
        try {
            // Null input makes parseDouble throw NullPointerException and text such as "abc"
            // throws NumberFormatException; both are caught and clear the value to null.
            value = Double.parseDouble(newValue);
        } catch (Exception e) {
            value = null;
        }
    }

    @Override
    public FormItemEditor getDefaultEditor(Context ctx) {
        return new DecimalEditor(this, ctx);
    }
}
