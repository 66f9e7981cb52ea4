/*
 * Opens a list dialog of predefined item names targeting EditItemsFragment, whose onItemSelected
 * indexes the same item_names_add_from_list array with the chosen position, so both sides must use
 * that one array.
 */
package com.solnonia.vtlib.form.edit;

import android.app.DialogFragment;
import android.view.View;

import com.solnonia.vtlib.ArrayResourceIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ListDialogFragment;

class AddItemFromListClickListener implements View.OnClickListener {
	final EditItemsFragment fragment;

	AddItemFromListClickListener(EditItemsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		DialogFragment dlg = ListDialogFragment.newInstance(ResourceIds.insp_add_item,
				ArrayResourceIds.item_names_add_from_list);
		dlg.setTargetFragment(fragment, -1);
		dlg.show(fragment.getFragmentManager(), null);
	}
}
