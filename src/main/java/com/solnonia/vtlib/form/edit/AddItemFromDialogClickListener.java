/*
 * Opens an empty text-input dialog for naming a new item, targeting EditItemsFragment with request
 * code 1, which its onActivityResult handles by adding the typed item to the current area.
 */
package com.solnonia.vtlib.form.edit;

import android.app.DialogFragment;
import android.view.View;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.TextInputDialogFragment;

class AddItemFromDialogClickListener implements View.OnClickListener {
	final EditItemsFragment fragment;
	
	AddItemFromDialogClickListener(EditItemsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		DialogFragment dlg = TextInputDialogFragment.newInstance(ResourceIds.frag_edit_items_title_new,
				ResourceIds.frag_edit_items_hint, "", null);
		dlg.setTargetFragment(fragment, 1);
		dlg.show(fragment.getFragmentManager(), null);
	}
}
