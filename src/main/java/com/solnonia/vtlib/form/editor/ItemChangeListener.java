/*
 * Receives an item after its value changed, together with the value it held before the change.
 */
package com.solnonia.vtlib.form.editor;

import com.solnonia.vtlib.form.model.InspectionItem;

public interface ItemChangeListener {
	public void onItemChanged(InspectionItem item, String oldVal);
}
