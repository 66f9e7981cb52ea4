/*
 * Dialog fragment that edits one inspection item inside an alert dialog built from the item's
 * default editor view. Its arguments hold the item and the value the item had before editing. Ok
 * hands both to the target fragment or activity through ConfirmClickListener, while Cancel puts
 * the old value back through CancelClickListener. Both listeners read the item from this
 * fragment's item field, which onCreateDialog fills.
 */
package com.solnonia.vtlib.form.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.solnonia.vtlib.form.model.InspectionItem;

public class ItemEditDialog extends DialogFragment {
	
	public static final String EXTRA_ITEM = "formItem";
	public static final String EXTRA_OLD_VALaUE = "oldValue";
	
	InspectionItem item;
	
	public static ItemEditDialog newInstance(InspectionItem item) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_ITEM, item);
		args.putString(EXTRA_OLD_VALaUE, item.getValue());
		ItemEditDialog dialog = new ItemEditDialog();
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The item is read back from the arguments on every creation, including after recreation,
		// so the editor always works on the argument copy.
		item = (InspectionItem) getArguments().getSerializable(EXTRA_ITEM);
		String oldValue = getArguments().getString(EXTRA_OLD_VALaUE);
		FormItemEditor editor = item.getDefaultEditor(getActivity());

		return new AlertDialog.Builder(getActivity())
				.setView(editor.getView())
				.setTitle("Edit " + item.getItem())
				.setPositiveButton("Ok", new ConfirmClickListener(this, oldValue))
				.setNegativeButton("Cancel", new CancelClickListener(this, oldValue))
				.create();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Writes the item, with any edits made in the view, back into the arguments so a recreated
		// dialog shows them.
		if (item != null)
			getArguments().putSerializable(EXTRA_ITEM, item);
	}


}
