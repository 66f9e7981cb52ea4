/*
 * Base for inspection item editors: it keeps the item, builds the view once through the subclass's
 * createView, and routes value changes to a single listener along with the previous value.
 */
package com.solnonia.vtlib.form.editor;

import android.content.Context;
import android.view.View;

import com.solnonia.vtlib.form.model.InspectionItem;

public abstract class BaseItemEditor implements FormItemEditor {
	private InspectionItem item;
	private ItemChangeListener listener;
	private View view;
	
	public BaseItemEditor(InspectionItem item, Context context) {
		this.item = item;
		// The item is assigned before this call, so subclasses can read getItem() inside
		// createView. Their own fields are not yet set at that point.
		this.view = createView(context);		
	}
	
	protected abstract View createView(Context context);

	@Override
	public void setListener(ItemChangeListener listener) {
		this.listener = listener;
	}

	protected void updateValue(String value) {
		String oldValue = item.getValue();
		// The old value is read first so the listener receives both the previous and the new
		// value.
		item.setValue(value);
		if (listener != null) listener.onItemChanged(item, oldValue);
	}
	
	public InspectionItem getItem() {
		return item;
	}
	
	@Override
	public View getView() {
		return this.view;
	}
}
