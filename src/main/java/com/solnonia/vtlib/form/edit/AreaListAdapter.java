/*
 * Binds the fragment's area names to alternately shaded list rows, each with buttons to remove the
 * area, open its items and rename it. The adapter is built on fragment.areaNames itself, so the
 * fragment refreshes the rows by changing that list and calling notifyDataSetChanged. Each click
 * listener gets the area name bound at display time.
 */
package com.solnonia.vtlib.form.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;

class AreaListAdapter extends ArrayAdapter<String> {

	final EditAreasFragment fragment;
	private int[] rowColors = new int[] { DrawableIds.list_view_odd_row, DrawableIds.list_view_even_row };

	public AreaListAdapter(EditAreasFragment fragment, Context context) {
		super(context, LayoutIds.insp_edit_area_list_row, fragment.areaNames);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(LayoutIds.insp_edit_area_list_row, parent, false);
		}
		AreaViewHolder holder = (AreaViewHolder) row.getTag();
		if (holder == null) {
			holder = new AreaViewHolder(this, row);
			row.setTag(holder);
		}
		// Shading alternates by parity: position 0 takes the odd-row drawable, while position 5
		// gives 5 % 2 = 1 and takes the even-row one.
		row.setBackgroundResource(rowColors[position % 2]);
		String areaName = getItem(position);
		holder.descriptionView.setText(areaName);
		// Listeners are replaced on every bind because a recycled row may now show a different
		// area.
		holder.removeButton.setOnClickListener(new RemoveAreaClickListener(this, areaName));
		holder.launchItemsButton.setOnClickListener(new LaunchEditItemsClickListener(this, areaName));
		holder.editNameButton.setOnClickListener(new EditAreaNameClickListener(this, areaName));
		return row;
	}
}
