package com.solnonia.vtlib.form.editor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.solnonia.vtlib.form.model.TextItem;

/**
 * Stores the text typed as the item value, one change per edit.
 */
public class TextEditor extends BaseItemEditor implements TextWatcher {

	public TextEditor(TextItem item, Context context) {
		super(item, context);
	}

	@Override
	protected View createView(Context context) {
		EditText editText = new EditText(context);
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
