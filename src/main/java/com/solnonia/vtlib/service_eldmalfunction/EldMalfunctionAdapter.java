/*
 * Binds each cursor row of malfunction records into a list row with alternating backgrounds. Each
 * row is read into a malfunction object through the fragment's provider, and its asset is looked
 * up through the fragment's asset provider. Times are formatted against the start of the
 * fragment's selected day. A row holder is cached in each view's tag, so the view lookups happen
 * once per inflated view.
 */
package com.solnonia.vtlib.service_eldmalfunction;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.EldMalfunction;

import org.joda.time.DateTime;
import org.joda.time.Duration;

class EldMalfunctionAdapter extends CursorAdapter {

	// An array of drawable resource ids
	// corresponding to alternating list row colors.
	private int[] rowBackgrounds = { DrawableIds.list_view_even_row,
			DrawableIds.list_view_odd_row };
	final EldMalfunctionReviewFragment fragment;

	public EldMalfunctionAdapter(EldMalfunctionReviewFragment fragment , Context context, Cursor cursor) {
		super(context, cursor, 0);
		this.fragment = fragment;
	}

	/** {@inheritDoc} */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				LayoutIds.list_row_malfunciton_review, parent, false);
	}

	/** {@inheritDoc} */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Get the holder from the view's tag
		// so we don't have to look up the views
		// more than once.
		MalfunctionRowHolder holder = (MalfunctionRowHolder) view.getTag();
		if (holder == null) {
			holder = new MalfunctionRowHolder(this, view);
			view.setTag(holder);
		}

		// Make sure the background is the correct resource
		// id based on the cursor's position.
		view.setBackgroundResource(rowBackgrounds[cursor.getPosition() % 2]);
		EldMalfunction avl = fragment.loaderProvider.readMalfunction(cursor);

		// This is the start of the selected day under the HOS algorithm, not of the event's own
		// day, and it decides how the end time is shown.
		DateTime eventTime = HosCalculator.getStartOfDay(fragment.getHosAlgorithm().getDaily(fragment.date));
		DateTime endTimestamp = avl.getEndTimestamp();
		// An open event with no end timestamp runs until now, so its duration grows on each
		// rebind.
		Duration duration = new Duration(avl.getBeginTimestamp(), endTimestamp != null ? endTimestamp : DateTime.now());

		holder.eventTypeView.setText(avl.getEventType().getLabel());
		long assetId = avl.getAssetId();
		Asset asset = (Asset)fragment.dbHelper.findById(assetId);
		holder.assetIdView.setText(String.valueOf(asset.getServerId()));
		holder.userIdView.setText(String.valueOf(avl.getUserId()));

		holder.startTimeView.setText(TimeUtil.formatTimeWithSeconds(avl.getBeginTimestamp()));
		String endTimeView = "";
		if (endTimestamp != null) {
			// Subtracting one millisecond makes this true when the end falls at or after the next
			// day's start. For a day starting at midnight, an end of 00:00:00 the next day shows
			// the full date, while 23:59:59 shows only the time.
			endTimeView = endTimestamp.isAfter(eventTime.plusDays(1).minus(1)) 
					? endTimestamp.toString("MM/dd/yy hh:mm:ss a") : TimeUtil.formatTimeWithSeconds(endTimestamp);
		}
		holder.endTimeView.setText(endTimeView);
		holder.durationView.setText(TimeUtil.formatHoursMinutesSeconds(duration));
		
	}

}
