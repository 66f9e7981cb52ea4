package com.solnonia.vtlib.util;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.EldMalfunctionTable;

class ContentChangeObserver extends ContentObserver {
    final VtActivity activity;
    ContentChangeObserver(VtActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Changes are ignored once the activity is finishing.
        if (activity.isFinishing()) return;
        // Only the exact malfunction table URI, or an unspecified URI, triggers a refresh,
        // matching the observer's registration without descendants.
        if (uri == null || uri.equals(EldMalfunctionTable.contentUri)) {
            activity.supportInvalidateOptionsMenu();
        }
    }
    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }
}
