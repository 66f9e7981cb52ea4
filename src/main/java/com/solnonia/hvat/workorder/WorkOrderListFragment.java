/*
 * Shows the work order list and keeps it current. A CursorLoader with id 1 queries the work order
 * table, using filters built from user preferences and the display mode; the helper listeners in
 * this package call package-private members here to open screens, change the date or show the
 * loading state. Resources are paired with the lifecycle: onResume registers the content observer,
 * the preference listener and the sync receiver, and onPause unregisters them and saves the
 * display mode. The display mode and chosen date also survive recreation through the saved
 * instance state.
 */
package com.solnonia.hvat.workorder;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.JobsiteTable;
import com.solnonia.vtlib.provider.UserTable;
import com.solnonia.vtlib.provider.WorkorderTable;
import com.solnonia.vtlib.provider.dao.WorkOrderAdapter;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountListFragment;
import com.solnonia.vtlib.util.VtUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Displays the list of work orders, optionally filtered by user, completion
 * state and day.
 */
public class WorkOrderListFragment extends AccountListFragment implements
		LoaderManager.LoaderCallbacks {

	/**
	 * Also used by WorkOrderCursorAdapter to turn each cursor row into a WorkOrder.
	 */
	WorkOrderAdapter workOrderDao;
	private WorkOrderCursorAdapter listAdapter;
	private TextView emptyView;
	private SyncRequester syncManager;
	private SharedPreferences prefs;
	/**
	 * Written by SyncStatusReceiver with the data request label.
	 */
	TextView selectedDateView;

	/**
	 * If user can add/edit/delete Work Orders.
	 */
	boolean canEditWorkOrders;

	/**
	 * Shown only to users who can edit work orders; WorkOrderChangeObserver also toggles its
	 * visibility.
	 */
	Button addNewButton;
	private ContentResolver contentResolver;
	private DisplayMode displayMode = DisplayMode.ALL_DAYS;
	/**
	 * The epoch date serves as "no date chosen yet"; showDatePicker presets the picker only for a
	 * later date.
	 */
	private LocalDate chosenDate = new LocalDate(0L);
	/**
	 * Created together with the fragment, so the same instances are registered in onResume and
	 * unregistered in onPause.
	 */
	private BroadcastReceiver syncReceiver = new SyncStatusReceiver(this);
	private ContentObserver contentObserver = new WorkOrderChangeObserver(
			this, new Handler());
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new WorkOrderPrefsListener(
			this);
	private DatePicker datePicker;
	/**
	 * Set by showDatePicker and dismissed by the dialog's confirm and cancel listeners.
	 */
	Dialog dateDialog;
	/**
	 * Null until onCreateOptionsMenu runs; showLoading and showNoWorkOrders check for that.
	 */
	Menu optionsMenu;

	public static WorkOrderListFragment newInstance() {
		Bundle args = new Bundle();
		WorkOrderListFragment fragment = new WorkOrderListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the mode by its enum name and the date as LocalDate's ISO text, so onCreate can
		// parse both back.
		outState.putString("com.solnonia.hvat.workorder.VIEW_DATE", displayMode.name());
		outState.putString("com.solnonia.hvat.workorder.CHOSEN_DATE", chosenDate.toString());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restores what onSaveInstanceState wrote; valueOf and the LocalDate parse expect
			// exactly those strings.
			displayMode = DisplayMode.valueOf(savedInstanceState.getString("com.solnonia.hvat.workorder.VIEW_DATE"));
			chosenDate = new LocalDate(savedInstanceState.getString("com.solnonia.hvat.workorder.CHOSEN_DATE"));
		}

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A retained fragment is not re-created on configuration changes, so its fields, including
		// displayMode, carry over.
		setRetainInstance(true);

		View viewRoot = inflater.inflate(LayoutIds.workorder_list, container, false);
		emptyView = (TextView) viewRoot.findViewById(android.R.id.empty);
		selectedDateView = (TextView) viewRoot.findViewById(ViewIds.tvSelectedDate);
		workOrderDao = new WorkOrderAdapter(getAppContext());
		listAdapter = new WorkOrderCursorAdapter(this, getActivity(), null);
		setListAdapter(listAdapter);

		prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
		
		syncManager = SyncRequester.getInstance(getAppContext());
		// Asks for a full user sync and an incremental work order sync every time the view is
		// built.
		syncManager.requestUserSync(SyncRequestType.FULL_SYNC, getAccount());
		syncManager.requestWorkOrderSync(SyncRequestType.INCREMENTAL_SYNC,
				getAccount());

		// A loader that was reset must be restarted; otherwise initLoader reuses an existing
		// loader with its last data, or creates one.
		Loader loader = getLoaderManager().getLoader(1);
		if (loader != null && loader.isReset()) {
			getLoaderManager().restartLoader(1, null, this);
		} else {
			getLoaderManager().initLoader(1, null, this);
		}

		addNewButton = (Button) viewRoot.findViewById(ViewIds.workorderAddNewBtn);
		addNewButton.setOnClickListener(new AddWorkOrderClickListener(this));

		contentResolver = getAppContext().getContentResolver();

		// Only users with the power user role get the add button; the same check runs again when
		// the user table changes.
		canEditWorkOrders = VtUtils.hasPowerUserRole(getActivity(), getUserId());
		addNewButton.setVisibility(canEditWorkOrders ? View.VISIBLE : View.GONE);
		setHasOptionsMenu(true);

		return viewRoot;
	}

	@Override
	public void onResume() {
		super.onResume();

		syncManager.requestWorkOrderSync(SyncRequestType.INCREMENTAL_SYNC,
				getAccount());

		// Both URIs share one observer, which tells them apart by URI; descendant URIs are not
		// observed.
		contentResolver.registerContentObserver(
				JobsiteTable.jobsiteUri, false, contentObserver);
		contentResolver.registerContentObserver(
				UserTable.contentUri, false, contentObserver);

		prefs.registerOnSharedPreferenceChangeListener(prefsListener);

		// Sets the empty text and spinner to match whether a work order sync is still pending,
		// because broadcasts sent while paused reached no receiver.
		updateLoadingState();

		// These three actions are the ones SyncStatusReceiver distinguishes.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING");
		intentFilter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED");
		intentFilter
				.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, intentFilter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Each registration made in onResume is undone here, and the display mode and chosen date
		// are written out.
		contentResolver.unregisterContentObserver(contentObserver);
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
		savePreferences();
	}
	
	private void savePreferences() {
		Context appContext = getAppContext();
		// Uses a separate private preferences file, not the default one this fragment listens to;
		// commit writes synchronously.
		SharedPreferences prefs = appContext.getSharedPreferences("com.solnonia.hvat.workorder.WORKORDER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("com.solnonia.hvat.workorder.VIEW_DATE", displayMode.name());
		editor.putString("com.solnonia.hvat.workorder.CHOSEN_DATE", chosenDate.toString());
		editor.commit();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.optionsMenu = menu;

		// Checks the item for the current display mode, with TODAY taking the else branch; the
		// call to onPrepareOptionsMenu afterwards sets the all-users and closed toggles.
		if (displayMode == DisplayMode.ALL_DAYS) {
			MenuItem displayAllDaysItem = menu.findItem(ViewIds.menu_workorders_display_all_days);
			displayAllDaysItem.setChecked(true);
		} else if (displayMode == DisplayMode.CHOOSE_DATE) {
			MenuItem displayDateItem = menu.findItem(ViewIds.menu_workorders_display_date);
			displayDateItem.setChecked(true);
		} else {
			MenuItem displayTodayItem = menu.findItem(ViewIds.menu_workorders_display_today);
			displayTodayItem.setChecked(true);
		}

		onPrepareOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;

		int itemId = item.getItemId();

		// Refresh shows the spinner at once and requests the same syncs as onCreateView; the sync
		// broadcasts later reset the spinner.
		if (itemId == ViewIds.menu_refresh) {
			showLoading();
			syncManager.requestUserSync(SyncRequestType.FULL_SYNC,
					getAccount());
			syncManager.requestWorkOrderSync(
					SyncRequestType.INCREMENTAL_SYNC, getAccount());

		} else if (itemId == ViewIds.menu_workorders_display_all) {
			// No loader restart happens here; WorkOrderPrefsListener restarts the loader and
			// updates the checkmark when the matching preference key changes.
			getUserPreferences().setWorkOrderDisplayAllUsers(!item.isChecked());

		} else if (itemId == ViewIds.menu_workorders_display_closed) {
			getUserPreferences().setWorkOrderDisplayClosed(!item.isChecked());

		} else if (itemId == ViewIds.menu_workorders_display_today) {
			item.setChecked(true);
			displayMode = DisplayMode.TODAY;
			getLoaderManager().restartLoader(1, null, this);

		} else if (itemId == ViewIds.menu_workorders_display_date) {
			// Only opens the picker; the mode becomes CHOOSE_DATE when the dialog's confirm button
			// calls applySelectedDate.
			showDatePicker();

		} else if (itemId == ViewIds.menu_workorders_display_all_days) {
			item.setChecked(true);
			displayMode = DisplayMode.ALL_DAYS;
			getLoaderManager().restartLoader(1, null, this);

		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(ViewIds.menu_workorders).setVisible(true);

		// The all-users toggle is shown only to users who can edit work orders.
		menu.findItem(ViewIds.menu_workorders_display_all)
		.setChecked(getUserPreferences().workOrderDisplayAllUsers())
		.setVisible(canEditWorkOrders);
		
		menu.findItem(ViewIds.menu_workorders_display_closed)
			.setChecked(getUserPreferences().workOrderDisplayClosed());
	}

	final void showLoading() {
		emptyView.setText(ResourceIds.workorder_loading);
		MenuItem refreshItem = null;
		if (optionsMenu != null) {
			refreshItem = optionsMenu.findItem(ViewIds.menu_refresh);
		}
		if (refreshItem != null) {
			refreshItem.setActionView(LayoutIds.actionbar_indeterminate_progress);
		}
	}

	final void showNoWorkOrders() {
		emptyView.setText(ResourceIds.workorder_no_workorders);
		MenuItem refreshItem = null;
		if (optionsMenu != null) {
			refreshItem = optionsMenu.findItem(ViewIds.menu_refresh);
		}
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

	private void updateLoadingState() {
		if (syncManager.isWorkOrderSyncRequested(getAccount())) {
			showLoading();
		} else {
			showNoWorkOrders();
		}
	}

	final void openNewWorkOrder() {
		Intent intent = new Intent(getActivity(), AddOrEditWorkOrderActivity.class);
		getActivity().startActivity(intent);
	}

	final void openCheckIn(WorkOrder workOrder) {
		Intent intent = new Intent(getActivity(), CheckInActivity.class);
		intent.putExtra("workOrderId", workOrder.getId());
		getActivity().startActivity(intent);
	}

	final void openEditWorkOrder(WorkOrder workOrder) {
		Intent intent = new Intent(getActivity(), AddOrEditWorkOrderActivity.class);
		intent.putExtra("workOrderId", workOrder.getId());
		getActivity().startActivity(intent);
	}

	// LoaderCallbacks-----------------------------------------------------------

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Builds the where clause piece by piece, adding " and " only when a clause already
		// exists. For example, with own orders only, closed ones hidden and TODAY mode, the clause
		// is "user_id=? and complete_time=0  and requested_start_time>=? and
		// requested_start_time<? and rest_state!=?", with the arguments user id, day start millis,
		// next day start millis and "DELETING".
		String selectionClause = "";
		List<String> selectionArgs = new ArrayList<String>();

		Loader<Cursor> loader = null;
		switch (id) {

			case 1: // WorkOrder
				
				if (!getUserPreferences().workOrderDisplayAllUsers()) {
					selectionClause = "user_id=?";
					selectionArgs.add(String.valueOf(getUserId()));
				}

				if (!getUserPreferences().workOrderDisplayClosed()) {
					if (!TextUtils.isEmpty(selectionClause)) {
						selectionClause += " and ";
					}
					// Open work orders are those with a zero complete time; this clause binds no
					// argument.
					selectionClause += "complete_time=0 ";
				}

				if (displayMode != DisplayMode.ALL_DAYS) {
					DateTime currentDay;
					if (displayMode == DisplayMode.CHOOSE_DATE) {
						// The day runs from HosCalculator's start of day for the HOS daily record
						// of the date to one day later, and requested start times in that
						// half-open range match.
						currentDay = HosCalculator.getStartOfDay(getHosAlgorithm().getDaily(chosenDate));
					} else {
						currentDay = HosCalculator.getStartOfDay(getHosAlgorithm().getDaily(LocalDate.now()));
					}

					DateTime nextDay = currentDay.plusDays(1);
					if (!TextUtils.isEmpty(selectionClause)) {
						selectionClause += " and ";
					}
					selectionClause += "requested_start_time>=? and requested_start_time<?";
					selectionArgs.add(String.valueOf(currentDay.getMillis()));
					selectionArgs.add(String.valueOf(nextDay.getMillis()));
				}

				if (!TextUtils.isEmpty(selectionClause)) {
					selectionClause += " and ";
				}
				// Always added, so work orders that DeleteWorkOrderDialog marked DELETING vanish
				// once the list reloads.
				selectionClause += "rest_state!=?";
				selectionArgs.add(RestState.DELETING.name());

				String[] selectionArgsArray = selectionArgs.toArray(new String[selectionArgs.size()]);

				loader = new CursorLoader(getActivity(), WorkorderTable.workorderUri, null,
						selectionClause, selectionArgsArray, "requested_start_time DESC");

				break;
		}

		// Any id other than 1 yields null.
		return loader;
	}

	public void updateCursor(Loader<Cursor> loader, Cursor data) {
		// changeCursor also closes the previous cursor.
		listAdapter.changeCursor(data);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		updateCursor((Loader<Cursor>) loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's cursor when the loader's data goes away, so the list keeps no
		// reference to it.
		listAdapter.changeCursor(null);
	}

	private void setChosenDate(int year, int month, int day) {
		// Calendar months are zero-based like the DatePicker's, so the picker values pass straight
		// through; the time of day stays the current one and only the date is read back.
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);

		this.displayMode = DisplayMode.CHOOSE_DATE;
		chosenDate = new LocalDate(c.getTime());
	}

	final void applySelectedDate() {
		setChosenDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

		// Assumes optionsMenu is set, which holds when the picker was opened from the options
		// menu.
		MenuItem item = optionsMenu.findItem(ViewIds.menu_workorders_display_date);
		item.setChecked(true);

		getLoaderManager().restartLoader(1, null, this);
	}

	private void showDatePicker() {

		Context context = getActivity();

		dateDialog = new Dialog(context);
		dateDialog.setContentView(LayoutIds.date_picker);

		datePicker = (DatePicker) dateDialog.findViewById(ViewIds.datePicker2);

		// Only a date after the epoch placeholder is preset; LocalDate months are one-based, so
		// one is subtracted for the picker, turning March (3) into 2.
		if (chosenDate.isAfter(new LocalDate(0L))) {
			datePicker.updateDate(chosenDate.getYear(), chosenDate.getMonthOfYear() - 1, chosenDate.getDayOfMonth());
		}

		Button displayBtn = (Button) dateDialog.findViewById(ViewIds.displayDateBtn);
		Button cancelBtn = (Button) dateDialog.findViewById(ViewIds.cancelDateBtn);
		displayBtn.setOnClickListener(new DateConfirmClickListener(this));
		cancelBtn.setOnClickListener(new DateCancelClickListener(this));

		dateDialog.show();
	}
}
