/*
 * Reloads the equipment list when the asset table changes, by restarting the fragment's loader 0
 * with the fragment as callbacks.
 */
package com.solnonia.drivertraq.switchtruck;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.AssetTable;

class AssetChangeObserver extends ContentObserver {

    final EquipmentListFragment fragment;

    AssetChangeObserver(EquipmentListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri.equals(AssetTable.assetUri)) {
            fragment.getLoaderManager().restartLoader(0, null, fragment);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        // Calls without a URI are treated as asset table changes, so they also reload.
        onChange(selfChange, AssetTable.assetUri);
    }
}
