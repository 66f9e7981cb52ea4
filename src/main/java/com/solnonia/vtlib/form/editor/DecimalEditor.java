package com.solnonia.vtlib.form.editor;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.solnonia.vtlib.form.model.DecimalItem;

/**
 * Takes a signed decimal number; the item parses the text and keeps no value when it is empty or
 * not a number.
 */
public class DecimalEditor extends TextEditor {

	public DecimalEditor(DecimalItem item, Context context) {
		super(item, context);
	}

	@Override
	protected EditText newEditText(Context context) {
		EditText editText = super.newEditText(context);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_NUMBER_FLAG_SIGNED);
		return editText;
	}
}
