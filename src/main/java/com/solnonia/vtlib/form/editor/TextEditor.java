package com.solnonia.vtlib.form.editor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.solnonia.vtlib.form.model.InspectionItem;

/**
 * Stores the text typed as the item value, one change per edit. Also the base of editors whose
 * items take their value as text of a narrower kind (DecimalEditor).
 */
public class TextEditor extends BaseItemEditor implements TextWatcher {

	public TextEditor(InspectionItem item, Context context) {
		super(item, context);
	}

	@Override
	protected View createView(Context context) {
		EditText editText = newEditText(context);
		// Set before the watcher is attached, so showing the initial value does not write back to
		// the item.
		editText.setText(getItem().getValue());
		editText.addTextChangedListener(this);
		return editText;
	}

	/**
	 * The empty field, before the value is shown; a subclass may narrow its input type here.
	 */
	protected EditText newEditText(Context context) {
		return new EditText(context);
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
