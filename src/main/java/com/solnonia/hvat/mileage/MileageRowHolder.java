/*
 * Holds the four text views of one trip row. They are looked up once, when the row is first bound,
 * so MileageCursorAdapter.bindView can refill recycled rows without searching the view tree again.
 */
package com.solnonia.hvat.mileage;

import android.view.View;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class MileageRowHolder {
	final MileageCursorAdapter adapter;
	TextView startTimeView;
	TextView stopTimeView;
	TextView elapsedTimeView;
	TextView mileageView;

	public MileageRowHolder(MileageCursorAdapter adapter, View view) {
		this.adapter = adapter;
		startTimeView = (TextView) view.findViewById(ViewIds.startTime);
		stopTimeView = (TextView) view.findViewById(ViewIds.stopTime);
		elapsedTimeView = (TextView) view.findViewById(ViewIds.elapsedTime);
		mileageView = (TextView) view.findViewById(ViewIds.mileage);
	}
}
