/*
 * Shows the malfunction and diagnostic records for one selected day, with arrow buttons to move
 * between days. The selected date is a package-visible field that the arrow listener changes and
 * the adapter reads. Each change goes through updateDateDisplay, which restarts loader 1 so that
 * onCreateLoader builds a new day-window query. Finished cursors go to the adapter, which uses the
 * providers created in onAttach while binding rows. The date survives recreation as an ISO string
 * under DATE.
 */
package com.solnonia.vtlib.service_eldmalfunction;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.drivertraq.codec.DebouncedClickListener;
import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.EldMalfunctionTable;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.util.AccountFragment;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class EldMalfunctionReviewFragment extends AccountFragment implements LoaderManager.LoaderCallbacks {

	/**
	 * Defaults to today; only the arrow listener and state restore change it.
	 */
	LocalDate date = LocalDate.now();

	private TextView dateLabel;
	private ImageButton rightArrow;
	private DebouncedClickListener arrowListener = new ArrowClickListener(this);
	private EldMalfunctionAdapter adapter;
	EldMalfunctionProvider loaderProvider;
	AssetProvider dbHelper;

	public static EldMalfunctionReviewFragment newInstance() {
		EldMalfunctionReviewFragment fragment = new EldMalfunctionReviewFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/** {@inheritDoc} */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		loaderProvider = new EldMalfunctionProvider(activity);
		dbHelper = new AssetProvider(activity);
	}

	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// LocalDate.toString gives yyyy-MM-dd, which the LocalDate string constructor in
		// onCreateView parses back.
		outState.putString("DATE", date.toString());
	}

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.getString("DATE") != null) {
			date = new LocalDate(savedInstanceState.getString("DATE"));
		}

		View rootView = inflater.inflate(LayoutIds.fragment_malfunction_review, container, false);
		// Starts with no cursor; rows appear once the loader delivers one.
		adapter = new EldMalfunctionAdapter(this, getActivity(), null);

		ListView listView = (ListView) rootView.findViewById(ViewIds.list);
		listView.setAdapter(adapter);

		dateLabel = (TextView) rootView.findViewById(ViewIds.viewLogDateTV);

		View leftArrow = rootView.findViewById(ViewIds.viewLogLeftArrowIB);
		leftArrow.setOnClickListener(arrowListener);

		rightArrow = (ImageButton) rootView.findViewById(ViewIds.viewLogRightArrowIB);
		rightArrow.setOnClickListener(arrowListener);

		getLoaderManager().initLoader(1, null, this);

		// Must run after dateLabel and rightArrow are found, since it writes to both.
		updateDateDisplay();

		return rootView;
	}

	/**
	 * Reloads the list for the selected date and refreshes the date header.
	 */
	final void updateDateDisplay() {
		getLoaderManager().restartLoader(1, null, this);
		dateLabel.setText(TimeUtil.formatLongDate(date));

		// Disabling forward on today matches the listener's clamp, so the user cannot step to a
		// future date.
		if (date.isEqual(LocalDate.now())) {
			rightArrow.setEnabled(false);
		} else {
			rightArrow.setEnabled(true);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		CursorLoader loader = null;
		switch (i) {
		case 1:
			Long assetId = AppPreferences.getVehicleAssetId(getAppContext());
			// Match the driver's own records or unidentified-driving diagnostics of any user.
			// Limit them to the current vehicle and to the day window, start inclusive and end exclusive.
			String[] selection = { "(user_id==? OR event_type=='" + EventType.DiagUnidentified + "')", "asset_id==?",
					"begin_timestamp>=?", "begin_timestamp<?" };
			LocalDate date = this.date;
			// The window starts at the HOS day start for the selected date and spans exactly one
			// day, the same day boundary the adapter uses for end times.
			DateTime startDate = HosCalculator.getStartOfDay(this.getHosAlgorithm().getDaily(date));

			DateTime endDate = startDate.plusDays(1);

			// Argument order matches the four placeholders: user id, asset id, then window start
			// and end in epoch milliseconds.
			String[] selectionArgs = { String.valueOf(getUserId()), String.valueOf(assetId),
					String.valueOf(startDate.getMillis()), String.valueOf(endDate.getMillis()) };

			// Joined, the clauses read as the OR group followed by three more conditions separated
			// by and; rows sort by begin time, oldest first.
			loader = new CursorLoader(getActivity(), EldMalfunctionTable.contentUri,
					null, TextUtils.join(" and ", selection), selectionArgs, "begin_timestamp");
			break;
		}
		// Any other loader id gets null.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, final Object data) {
		swapCursor(loader, (Cursor) data);
	}

	/**
	 * Hands the loaded cursor to the list adapter.
	 */
	public void swapCursor(Loader<Cursor> loader, Cursor cursor) {
		// changeCursor closes the previous cursor after replacing it.
		adapter.changeCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's cursor so it stops reading one the loader is about to release.
		adapter.changeCursor(null);

	}

}
