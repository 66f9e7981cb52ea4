/*
 * Reacts to default-preference changes for an AlertFragment. A change to the update interval
 * reschedules the refresh loop. A change to the data date or to current-day mode requests a sync
 * and restarts loader 0, so the query uses the new date window.
 */
package com.solnonia.hvat.alerts;

import android.content.SharedPreferences;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.sync.request.SyncRequestType;

/**
 * Listener used to detect changes in application preferences
 */

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final AlertFragment fragment;
	
	PreferenceChangeListener(AlertFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		// Changes are skipped while the fragment is not added, since the keys are read through
		// getActivity.
		if (fragment.isAdded()) {
			
			if (key.equals(fragment.getActivity().getString(ResourceIds.preference_application_update_interval_key))) {
				fragment.scheduleRefresh();
			} else if (key.equals(fragment.getActivity().getString(ResourceIds.preference_data_date_key)) ||
					key.equals(fragment.getActivity().getString(ResourceIds.preference_data_use_current_day_key))) {
				fragment.syncAdapter.requestAssetEventSync(SyncRequestType.INCREMENTAL_SYNC, fragment.getAccount());
				fragment.getLoaderManager().restartLoader(0, null, fragment);
			}

		}
	}

}
