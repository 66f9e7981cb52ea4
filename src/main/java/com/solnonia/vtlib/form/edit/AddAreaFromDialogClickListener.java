/*
 * Opens a text-input dialog for typing a new area name when the button is clicked. The dialog
 * targets EditAreasFragment with request code 3, which its onActivityResult handles by adding the
 * typed area.
 */
package com.solnonia.vtlib.form.edit;

import android.app.DialogFragment;
import android.view.View;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.TextInputDialogFragment;

class AddAreaFromDialogClickListener implements View.OnClickListener {
	final EditAreasFragment fragment;
	
	AddAreaFromDialogClickListener(EditAreasFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		DialogFragment dlg = TextInputDialogFragment.newInstance(
				ResourceIds.frag_edit_areas_title_new, ResourceIds.frag_edit_areas_hint, "",
				null);
		dlg.setTargetFragment(fragment, 3);
		dlg.show(fragment.getFragmentManager(), null);
	}
}
