/*
 * Reacts to changes in the two data-date preferences. It requests an incremental sync for the
 * fragment's account and restarts the fragment's loaders 1 and 2.
 */
package com.solnonia.hvat.asset.map;

import android.content.SharedPreferences;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.sync.request.SyncRequestType;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final AssetMapFragment fragment;

    PreferenceChangeListener(AssetMapFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // isAdded is checked first because getString and the loader manager need an attached
        // fragment, and changes to any other key are ignored.
        if (fragment.isAdded() && (key.equals(fragment.getString(ResourceIds.preference_data_date_key))
                || key.equals(fragment.getString(ResourceIds.preference_data_use_current_day_key)))) {
            fragment.syncRequester.requestFullSync(SyncRequestType.INCREMENTAL_SYNC, fragment.getAccount());
            fragment.getLoaderManager().restartLoader(1, null, fragment);
            fragment.getLoaderManager().restartLoader(2, null, fragment);
        }
    }
}
