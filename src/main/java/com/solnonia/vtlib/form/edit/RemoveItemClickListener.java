/*
 * Forwards a click on an item row's remove button to the fragment's confirmation dialog, passing
 * the position the row had when bound.
 */
package com.solnonia.vtlib.form.edit;

import android.view.View;

class RemoveItemClickListener implements View.OnClickListener {
	
	final ItemListAdapter adapter;
	final int position;

	RemoveItemClickListener(ItemListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.itemListener.confirmRemoveItem(position);
	}
}
