/*
 * Opens the items screen for the area this row was bound to, through the adapter's fragment.
 */
package com.solnonia.vtlib.form.edit;

import android.view.View;

class LaunchEditItemsClickListener implements View.OnClickListener {

	final AreaListAdapter adapter;
	final String area;

	LaunchEditItemsClickListener(AreaListAdapter adapter, String area) {
		this.adapter = adapter;
		this.area = area;
	}

	@Override
	public void onClick(View v) {
		adapter.fragment.launchEditItems(area);
	}
}
