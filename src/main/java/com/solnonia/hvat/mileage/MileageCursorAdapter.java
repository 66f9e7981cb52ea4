/*
 * Binds trip rows from the mileage table cursor into list rows for MileageFragment. newView
 * inflates a row. bindView caches the row's text views in a MileageRowHolder stored as the view
 * tag, converts the cursor row through the fragment's mileageStore, and fills in start, stop,
 * elapsed time and distance, with dashes for missing values.
 */
package com.solnonia.hvat.mileage;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.model.impl.Mileage;

import org.joda.time.Duration;

class MileageCursorAdapter extends CursorAdapter {
	final MileageFragment fragment;
	private LayoutInflater inflater;

	public MileageCursorAdapter(MileageFragment fragment, Context context,
			Cursor c) {
		super(context, c, 0);
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Any bound row means the list is not empty, so the empty-state text is hidden.
		fragment.noTripsView.setVisibility(View.GONE);

		MileageRowHolder holder;
		// The tag is null only on a freshly inflated row; recycled rows reuse their holder.
		if (view.getTag() == null) {
			holder = new MileageRowHolder(this, view);

			view.setTag(holder);
		} else {
			holder = (MileageRowHolder) view.getTag();
		}

		Mileage mileage = fragment.mileageStore.cursorToMileage(cursor);
		holder.startTimeView.setText(TimeUtil.formatSlashDateTime(mileage
				.getStartTime()));

		// A stop time that is null or at millis 0 counts as not stopped.
		if (mileage.getStopTime() != null && mileage.getStopTime().getMillis() != 0)
			holder.stopTimeView.setText(TimeUtil.formatSlashDateTime(mileage
					.getStopTime()));
		else
			holder.stopTimeView.setText("--------");

		if (mileage.isRecording())
			holder.elapsedTimeView.setText("--------");
		else {
			Duration d = new Duration(mileage.getStartTime(),
					mileage.getStopTime());
			holder.elapsedTimeView.setText(TimeUtil.formatDuration(d));
		}

		// Negative meters means no distance. Otherwise meters / 1609.34 gives miles, so 8046.7 m
		// shows "5.0 mi".
		if (mileage.getMeters() < 0)
			holder.mileageView.setText("--------");
		else
			holder.mileageView.setText(String.format("%.1f mi",
					mileage.getMeters() / 1609.34));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(LayoutIds.mileage_list_row, parent, false);
	}
}
