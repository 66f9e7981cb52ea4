package com.solnonia.vtlib.service_eldmalfunction;

import android.view.View;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

/**
 * Holder for the views in a list_row view.
 */
class MalfunctionRowHolder {

	final EldMalfunctionAdapter adapter;
	/** The type of vehicle event */
	TextView eventTypeView;
	
	TextView assetIdView;
	TextView userIdView;
	/** The event start time */
	TextView startTimeView;
	/** The event end time */
	TextView endTimeView;
	/** The event duration */
	TextView durationView;

	/**
	 * Looks each view up once. The adapter stores this holder in the row's tag and reuses it
	 * whenever the row is rebound.
	 */
	public MalfunctionRowHolder(EldMalfunctionAdapter adapter  , View view) {
		this.adapter = adapter;
		eventTypeView = (TextView) view.findViewById(ViewIds.tv_event_type);
		assetIdView = (TextView) view.findViewById(ViewIds.tv_asset_id);
		userIdView = (TextView) view.findViewById(ViewIds.tv_user_id);
		startTimeView = (TextView) view.findViewById(ViewIds.tv_start_time);
		endTimeView = (TextView) view.findViewById(ViewIds.tv_end_time);
		durationView = (TextView) view.findViewById(ViewIds.viewLogDurationTv);
	}

}
