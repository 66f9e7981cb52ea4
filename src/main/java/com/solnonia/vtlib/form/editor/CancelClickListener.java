/*
 * Cancel button handler that puts back the item value captured when the dialog was built and
 * notifies no listener.
 */
package com.solnonia.vtlib.form.editor;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final ItemEditDialog dialog;
	final String oldValue;

	CancelClickListener(ItemEditDialog dialog, String oldValue) {
		this.dialog = dialog;
		this.oldValue = oldValue;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.item.setValue(oldValue);
	}
}
