/*
 * Asks for confirmation before removing an area, with yes and no buttons, targeting
 * EditAreasFragment with request code 1. The area name goes in the dialog bundle under "areaName",
 * which onActivityResult reads to delete that area's items.
 */
package com.solnonia.vtlib.form.edit;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.solnonia.vtlib.dialogs.ButtonDialogFragment;

class RemoveAreaClickListener implements View.OnClickListener {
	final AreaListAdapter adapter;
	final String area;

	RemoveAreaClickListener(AreaListAdapter adapter, String area) {
		this.adapter = adapter;
		this.area = area;
	}

	@Override
	public void onClick(View view) {
		Bundle b = new Bundle();
		b.putString("areaName", area);
		DialogFragment dlg = ButtonDialogFragment.newInstance("", "Remove " + area + "?",
				adapter.fragment.getString(android.R.string.yes),
				adapter.fragment.getString(android.R.string.no), b);
		dlg.setTargetFragment(adapter.fragment, 1);
		dlg.show(adapter.fragment.getFragmentManager(), null);
	}
}
