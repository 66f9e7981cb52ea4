/*
 * Ok button handler that reports the edited item and its pre-edit value to the dialog's target
 * fragment or, failing that, its activity.
 */
package com.solnonia.vtlib.form.editor;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ItemEditDialog dialog;
	final String oldValue;

	ConfirmClickListener(ItemEditDialog dialog, String oldValue) {
		this.dialog = dialog;
		this.oldValue = oldValue;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		
		// A target fragment wins over the activity and is cast without a check; the activity is
		// used only if it implements the listener.
		if (dialog.getTargetFragment() != null)
			((ItemChangeListener) dialog.getTargetFragment()).onItemChanged(dialog.item, oldValue);
		else if (dialog.getActivity() instanceof ItemChangeListener) 
			((ItemChangeListener) dialog.getActivity()).onItemChanged(dialog.item, oldValue);
		
		// The confirmed value is stored as the new old value, so a dialog created from these
		// arguments later starts from it.
		dialog.getArguments().putString(ItemEditDialog.EXTRA_OLD_VALaUE, dialog.item.getValue());
	}
}
