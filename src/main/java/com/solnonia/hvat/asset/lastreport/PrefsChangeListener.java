/*
 * Watches the default preferences for the two data-date settings. When either one changes, it
 * requests an asset sync and restarts the fragment's loader so the date window in the query is
 * rebuilt.
 */
package com.solnonia.hvat.asset.lastreport;

import android.content.SharedPreferences;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.sync.request.SyncRequestType;

class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final LastReportFragment fragment;

    PrefsChangeListener(LastReportFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Any other key is ignored.
        if (key.equals(fragment.getString(ResourceIds.preference_data_date_key)) || key.equals(fragment.getString(ResourceIds.preference_data_use_current_day_key))) {

            fragment.syncAdapter.requestAssetSync(SyncRequestType.INCREMENTAL_SYNC, fragment.getAccount());
            fragment.getLoaderManager().restartLoader(0, null, fragment);
        }
    }
}
