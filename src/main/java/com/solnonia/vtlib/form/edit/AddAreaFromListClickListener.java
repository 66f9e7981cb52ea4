/*
 * Opens a list dialog of predefined area names when clicked, targeting EditAreasFragment. That
 * fragment's onItemSelected looks the chosen position up in the same array resource, so the dialog
 * and the fragment must use this one array.
 */
package com.solnonia.vtlib.form.edit;

import android.app.DialogFragment;
import android.view.View;

import com.solnonia.vtlib.ArrayResourceIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ListDialogFragment;

class AddAreaFromListClickListener implements View.OnClickListener {
	final EditAreasFragment fragment;

	AddAreaFromListClickListener(EditAreasFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		DialogFragment dlg = ListDialogFragment.newInstance(ResourceIds.insp_add_from_list,
				ArrayResourceIds.area_names_add_from_list);
		dlg.setTargetFragment(fragment, -1);
		dlg.show(fragment.getFragmentManager(), null);
	}
}
