/*
 * Contract for an item editor: the view to show and the listener that receives its value changes.
 */
package com.solnonia.vtlib.form.editor;

import android.view.View;

public interface FormItemEditor {
	public void setListener(ItemChangeListener listener);
	public View getView();
}
