package com.solnonia.vtlib.form.editor;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.solnonia.vtlib.form.model.DecimalItem;

/**
 * Takes a signed decimal number; the item parses the text and keeps no value when it is empty or
 * not a number.
 */
public class DecimalEditor extends BaseItemEditor implements TextWatcher {

	public DecimalEditor(DecimalItem item, Context context) {
		super(item, context);
	}

	@Override
	protected View createView(Context context) {
		EditText editText = new EditText(context);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_NUMBER_FLAG_SIGNED);
		// Set before the watcher is attached, so showing the initial value does not write back to
		// the item.
		editText.setText(getItem().getValue());
		editText.addTextChangedListener(this);
		return editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateValue(s.toString());
	}
}
