/*
 * Forwards a click on an item row's edit button to the fragment's rename dialog, passing the row
 * position captured when the row was bound.
 */
package com.solnonia.vtlib.form.edit;

import android.view.View;

class EditItemClickListener implements View.OnClickListener {
	
	final ItemListAdapter adapter;
	final int position;
	
	EditItemClickListener(ItemListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.itemListener.showEditItemDialog(position);
	}
}
