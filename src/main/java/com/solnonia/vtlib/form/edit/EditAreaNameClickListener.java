/*
 * Opens a text-input dialog prefilled with the area's current name for renaming it, targeting
 * EditAreasFragment with request code 2.
 */
package com.solnonia.vtlib.form.edit;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.TextInputDialogFragment;

class EditAreaNameClickListener implements View.OnClickListener {
	
	final AreaListAdapter adapter;
	final String area;

	EditAreaNameClickListener(AreaListAdapter adapter, String area) {
		this.adapter = adapter;
		this.area = area;
	}

	@Override
	public void onClick(View v) {
		String oldAreaName = area;
		// The old name goes into the dialog arguments because EditAreasFragment reads
		// "oldAreaName" back from the result to know which rows to update.
		Bundle args = new Bundle();
		args.putString("oldAreaName", oldAreaName);
		DialogFragment dlg = TextInputDialogFragment.newInstance(ResourceIds.frag_edit_areas_title_edit,
				ResourceIds.frag_edit_areas_hint, oldAreaName, args);
		
		dlg.setTargetFragment(adapter.fragment, 2);
		dlg.show(adapter.fragment.getFragmentManager(), null);
	}
}
