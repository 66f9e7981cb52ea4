/*
 * Reloads the switch-truck dialog's asset lists whenever the asset table changes. It cancels the
 * running LoadAssetsTask and starts a new one. SwitchTruckDialog registers it only between
 * onResume and onPause.
 */
package com.solnonia.drivertraq.dialogs;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.AssetTable;

class AssetChangeObserver extends ContentObserver {
    final SwitchTruckDialog dialog;

    AssetChangeObserver(SwitchTruckDialog dialog, Handler handler) {
        super(handler);
        this.dialog = dialog;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Skips the reload once the dialog is detached from its activity, since the load task
        // touches its views.
        if (dialog.getActivity() == null)
            return;

        if (uri.equals(AssetTable.assetUri)) {
            dialog.loadTask.cancel(true);
            dialog.loadTask = new LoadAssetsTask(dialog);
            dialog.loadTask.execute();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        // Older callers get no URI, so the change is treated as one on the asset table.
        onChange(selfChange, AssetTable.assetUri);
    }
}
