/*
 * Holds the buttons and text view of one area row, found once when the row is first bound and then
 * kept in the row's tag so later binds skip the findViewById lookups.
 */
package com.solnonia.vtlib.form.edit;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class AreaViewHolder {
	
	final AreaListAdapter adapter;
	ImageButton removeButton;
	ImageButton launchItemsButton;
	ImageButton editNameButton;
	TextView descriptionView;
	
	public AreaViewHolder(AreaListAdapter adapter, View view) {
		this.adapter = adapter;
		removeButton = (ImageButton) view.findViewById(ViewIds.btnRemoveArea);
		launchItemsButton = (ImageButton) view.findViewById(ViewIds.btnLaunchEditItemsActivity);
		editNameButton = (ImageButton) view.findViewById(ViewIds.btnEditAreaName);
		descriptionView = (TextView) view.findViewById(ViewIds.txtAreaDescription);
	}
}
