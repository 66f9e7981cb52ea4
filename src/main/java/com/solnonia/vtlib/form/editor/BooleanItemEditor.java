/*
 * Edits a boolean inspection item with a centred checkbox and stores its state as the string
 * "true" or "false".
 */
package com.solnonia.vtlib.form.editor;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.solnonia.vtlib.form.model.BooleanItem;

public class BooleanItemEditor extends BaseItemEditor implements CompoundButton.OnCheckedChangeListener {
	
	public BooleanItemEditor(BooleanItem item, Context context) {
		super(item, context);
	}

	@Override
	protected View createView(Context context) {
		CheckBox checkbox = new CheckBox(context);
		// Only the exact string "true" starts the box checked; any other value leaves it
		// unchecked.
		checkbox.setChecked(getItem().getValue().equals("true"));
		// Registered after the initial setChecked, so showing the stored value does not trigger
		// updateValue.
		checkbox.setOnCheckedChangeListener(this);
		checkbox.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		return checkbox;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateValue(Boolean.toString(isChecked));
	}

}
