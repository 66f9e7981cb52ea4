/*
 * Holds a free-text inspection answer as a string and supplies the text editor that edits it.
 */
package com.solnonia.vtlib.form.model;

import android.content.Context;

import com.solnonia.vtlib.form.editor.FormItemEditor;
import com.solnonia.vtlib.form.editor.TextEditor;

public class TextItem extends InspectionItem {

    private static final long serialVersionUID = 1L;

    private String value;

    public TextItem() {
        super(ItemType.TEXT);
    }

    @Override
    public String getValue() {
        // Returns null until setValue is first called, and after that never returns null.
        return value;
    }

    @Override
    public void setValue(String newValue) {
        // Null input is stored as an empty string.
        value = newValue == null ? "" : newValue;
    }

    @Override
    public FormItemEditor getDefaultEditor(Context ctx) {
        return new TextEditor(this, ctx);
    }
}
