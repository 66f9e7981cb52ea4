/*
 * Lists job sites from the content provider through cursor loader 0, sorted by address, and lets
 * the user open, edit, delete or add sites. onCreateView loads the power-user roles, shows the add
 * button only when the user holds one of them, requests a full user sync and an incremental
 * job-site sync, and then starts or restarts the loader. While resumed it watches the user table
 * and the sync start, complete and cancel broadcasts through helper receiver and observer objects,
 * which switch the empty text and the refresh action view between loading and empty. Deletion
 * needs confirmation: the dialog's result returns with request code 1, then the row is marked
 * DELETING and a sync is requested.
 */
package com.solnonia.hvat.jobsite;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.hvat.workorder.AddOrEditWorkOrderActivity;
import com.solnonia.vtlib.ArrayResourceIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.JobsiteTable;
import com.solnonia.vtlib.provider.UserTable;
import com.solnonia.vtlib.provider.dao.JobSiteDao;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountListFragment;
import com.solnonia.vtlib.util.UserLookup;

import java.util.List;

public class JobSiteListFragment extends AccountListFragment implements LoaderManager.LoaderCallbacks {

	public static JobSiteListFragment newInstance() {
		Bundle args = new Bundle();
		JobSiteListFragment fragment = new JobSiteListFragment();
		fragment.setArguments(args);

		return fragment;
	}
	
	/**
	 * Set in onCreateView from the user's roles.
	 */
	boolean isPowerUser;
	Button addButton;
	TextView selectedDateText;
	JobSiteDao jobSiteProvider;
	private SyncRequester syncAdapter;
	private JobSiteCursorAdapter adapter;
	/**
	 * Stays null until onCreateOptionsMenu runs, so the methods that use it check for null.
	 */
	private Menu menu;
	private String[] powerUserRoles;
	private TextView emptyText;
	
	private ContentResolver contentResolver;
	
	/**
	 * Both helpers are built when the fragment is constructed and get this fragment so they can
	 * call back into it.
	 */
	private BroadcastReceiver syncReceiver = new JobSiteSyncReceiver(this);
	private ContentObserver dataObserver = new JobSiteChangeObserver(this, new Handler());
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps its fields across configuration changes, while onCreateView
		// still runs again and rebinds the views.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(LayoutIds.jobsite_list, container, false);
		
		// Must be loaded before canManageJobSites runs below, because that method iterates this
		// array.
		powerUserRoles = getResources().getStringArray(ArrayResourceIds.power_user_roles);
		contentResolver = getAppContext().getContentResolver();

		// Bind ui components
		addButton = (Button) mainView.findViewById(ViewIds.add_jobsite_btn);
		addButton.setOnClickListener(new JobSiteRefreshClickListener(this));
		
		isPowerUser = canManageJobSites();
		addButton.setVisibility(isPowerUser ? View.VISIBLE : View.GONE);
		
		emptyText = (TextView) mainView.findViewById(android.R.id.empty);

		selectedDateText = (TextView) mainView.findViewById(ViewIds.tvSelectedDate);

		jobSiteProvider = new JobSiteDao(getActivity());
		// The adapter starts without a cursor; onLoadFinished supplies one.
		adapter = new JobSiteCursorAdapter(this, getActivity(), null);
		setListAdapter(adapter);
		
		setHasOptionsMenu(true);
		
		syncAdapter = SyncRequester.getInstance(getActivity());
		
		// Both syncs are requested each time the view is created, as well as from the refresh menu
		// item.
		syncAdapter.requestUserSync(SyncRequestType.FULL_SYNC, getAccount());
		syncAdapter.requestJobSiteSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());

		Loader loader = getLoaderManager().getLoader(0);
		// A loader that has been reset is restarted; otherwise initLoader reuses an existing
		// loader and its data or creates a new one.
		if (loader != null && loader.isReset()) {
			getLoaderManager().restartLoader(0, null, this);
		} else {
			getLoaderManager().initLoader(0, null, this);
		}

		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Only the user table's exact URI is observed, not its descendants.
		contentResolver.registerContentObserver(UserTable.contentUri, false, dataObserver);
		// Sync broadcasts are not received while paused, so the indicator is brought up to date
		// from the requester on resume.
		refreshLoadingState();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING");
		filter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED");
		filter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED");
		
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		contentResolver.unregisterContentObserver(dataObserver);
		// Unregistering mirrors onResume, so nothing is delivered to a paused fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only keeps the menu so the refresh item can be found later; nothing is inflated here.
		this.menu = menu;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		if (item.getItemId() == ViewIds.menu_refresh) {
			// The spinner is shown before the syncs are requested; the sync broadcasts later
			// switch it back.
			showLoading();
		
			syncAdapter.requestUserSync(SyncRequestType.FULL_SYNC, getAccount());
			syncAdapter.requestJobSiteSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
			
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	/**
	 * Returns true on the first power-user role the user holds and false when the user cannot be
	 * loaded; for example, with power roles {admin, dispatcher} and user roles {driver,
	 * dispatcher}, the loop stops at dispatcher and returns true.
	 */
	final boolean canManageJobSites() {
		boolean result = false;
		
		User user = UserLookup.loadUser(getUserId(), getAppContext());
		
		if (user != null) {
			List<String> userRoles = user.getRoles();
			
			for (String role : powerUserRoles) {
				if (userRoles.contains(role)) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}

	final void showLoading() {
		emptyText.setText(ResourceIds.jobsite_loading);
		MenuItem refreshItem = (menu != null) ? menu.findItem(ViewIds.menu_refresh) : null;
		if (refreshItem != null) {
			// Replaces the refresh icon with an indeterminate progress view.
			refreshItem.setActionView(LayoutIds.actionbar_indeterminate_progress);
		}
	}
	
	final void showEmpty() {
		emptyText.setText(ResourceIds.jobsite_no_jobsites);
		MenuItem refreshItem = (menu != null) ? menu.findItem(ViewIds.menu_refresh) : null;
		if (refreshItem != null) {
			// Removing the action view restores the normal refresh icon.
			refreshItem.setActionView(null);
		}
	}
	
	private void refreshLoadingState() {
		// Shows loading while a job-site sync is still pending for this account; otherwise shows
		// the no-sites text.
		if (syncAdapter.isJobSiteSyncRequested(getAccount())) {
			showLoading();
		} else {
			showEmpty();
		}
	}
	
	final void openAddJobSite() {
		// No id extra is passed, so the editor receives 0 and creates a new site.
		Intent intent = new Intent(getActivity(), AddOrEditJobSiteActivity.class);

		startActivity(intent);
	}

	private void deleteJobSite(long jobSiteId) {
		// The row is only marked DELETING here, which removes it from the list outside debug mode;
		// the sync requested next handles the rest.
		jobSiteProvider.updateRestState(jobSiteId, RestState.DELETING);

		syncAdapter.requestJobSiteSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
	}
	
	final void openWorkOrders(JobSite jobSite) {
		Intent intent = new Intent(getActivity(), AddOrEditWorkOrderActivity.class);
		intent.putExtra("jobSiteId", jobSite.getId());

		getActivity().startActivity(intent);
	}
	
	final void editJobSite(JobSite jobSite) {
		Intent intent = new Intent(getActivity(), AddOrEditJobSiteActivity.class);
		intent.putExtra("jobSiteId", jobSite.getId());

		getActivity().startActivity(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> out = null;
		String selection = null; 
		String[] selectionArgs = null;
		
		// In debug builds the filter is skipped, so rows being deleted stay visible.
		if (!AppPreferences.isDebug(getAppContext())) {
			selection = "rest_state != ?";
			selectionArgs = new String[]{RestState.DELETING.name()};
		}

		// Only id 0 gets a loader; any other id returns null.
		switch(id) {
		case 0:
			// A null projection returns all columns, and rows are ordered by full address
			// ascending.
			out = new CursorLoader(getActivity(), JobsiteTable.jobsiteUri, null, selection, selectionArgs, "full_address ASC");
			break;
		}

		return out;
	}

	public void swapJobSiteCursor(Loader<Cursor> loader, Cursor cursor) {
		// changeCursor closes the previous cursor, so the adapter never leaves an old one open.
		adapter.changeCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the cursor so the adapter no longer holds data that the loader is releasing.
		adapter.changeCursor(null);
	}


	@Override
	public void onLoadFinished(Loader aLoader, Object aData) {
		swapJobSiteCursor(aLoader, (Cursor) aData); // When the job site cursor is finished loading, swap the adapter cursor
	}

	public void confirmDelete(JobSite jobSite) {
		Bundle args = new Bundle();
		// The id travels in the dialog arguments; onActivityResult reads it back from the result
		// intent under the same key.
		args.putLong("jobSiteId", jobSite.getId());

		DialogFragment dialog = ButtonDialogFragment.newInstance(
				"Delete: " + jobSite.getFullAddress(),
				"Are you sure you want to delete:" + jobSite.getFullAddress() + "?", 
				getString(android.R.string.ok), 
				getString(android.R.string.cancel),
				args);

		// Request code 1 is the code that onActivityResult checks before deleting.
		dialog.setTargetFragment(this, 1);
		dialog.show(getFragmentManager(), null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// 0 is used if the result carries no id.
			long jobSiteId = data.getLongExtra("jobSiteId", 0L);
			deleteJobSite(jobSiteId);
		}
	}

}
