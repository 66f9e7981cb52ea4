/*
 * Binds item names to alternately shaded rows with remove and rename buttons. It works on the list
 * passed in, which EditItemsFragment supplies as its itemNames. Button clicks go back through
 * itemListener as row positions, so the fragment looks up the name only when a button is pressed.
 */
package com.solnonia.vtlib.form.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;

import java.util.List;

class ItemListAdapter extends ArrayAdapter<String> {
	final EditItemsFragment fragment;
	EditItemsFragment itemListener;
	private int[] rowColors = new int[] { DrawableIds.list_view_odd_row, DrawableIds.list_view_even_row };

	public ItemListAdapter(EditItemsFragment fragment, Context context, EditItemsFragment itemListener, List<String> items) {
		super(context, LayoutIds.insp_edit_area_list_row, items);
		this.fragment = fragment;
		this.itemListener = itemListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(LayoutIds.insp_edit_item_list_row, parent, false);
		}
		// Even positions take the odd-row drawable: position 2 gives 2 % 2 = 0, which is index 0.
		row.setBackgroundResource(rowColors[position % 2]);

		String itemName = getItem(position);
		// Views are looked up on every bind instead of being cached in the row tag.
		TextView descriptionView = (TextView) row.findViewById(ViewIds.txtItemDescription);
		descriptionView.setText(itemName);

		ImageButton btnRemove = (ImageButton) row.findViewById(ViewIds.btnRemoveItem);
		// New listeners are attached on each bind because a reused row carries a new position.
		btnRemove.setOnClickListener(new RemoveItemClickListener(this, position));
		ImageButton btnEditItemName = (ImageButton) row.findViewById(ViewIds.btnEditItemName);
		btnEditItemName.setOnClickListener(new EditItemClickListener(this, position));
		return row;
	}
}
