/*
 * Keeps the list in step with two display preferences: when the closed or the all-users key
 * changes, it reloads the work order loader and sets the matching menu checkmark from the stored
 * value.
 */
package com.solnonia.hvat.workorder;

import android.content.SharedPreferences;
import android.view.MenuItem;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;

class WorkOrderPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final WorkOrderListFragment fragment;

	WorkOrderPrefsListener(WorkOrderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Ignores changes while the fragment is detached, since getString and the loader manager
		// need it attached to an activity; keys other than the two below are ignored too.
		if (!fragment.isAdded()) {
			return;
		}

		if (key.equals(fragment.getString(ResourceIds.preference_workorder_display_closed_key))) {
			fragment.getLoaderManager().restartLoader(1, null, fragment);
			MenuItem item = fragment.optionsMenu.findItem(ViewIds.menu_workorders_display_closed);
			item.setChecked(fragment.getUserPreferences().workOrderDisplayClosed());
		} else if (key.equals(fragment.getString(ResourceIds.preference_workorder_display_all_users_key))) {
			fragment.getLoaderManager().restartLoader(1, null, fragment);
			MenuItem item = fragment.optionsMenu.findItem(ViewIds.menu_workorders_display_all);
			item.setChecked(fragment.getUserPreferences()
					.workOrderDisplayAllUsers());
		}
	}
}
