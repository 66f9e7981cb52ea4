package com.solnonia.vtlib.malfunction;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.EldMalfunctionTable;

/**
 * Reloads the fragment's list when the malfunction table changes.
 */
class MalfunctionChangeObserver extends ContentObserver {
    final MalfunctionListDialogFragment fragment;

    MalfunctionChangeObserver(MalfunctionListDialogFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Only exact table-URI changes, or an unspecified URI, count, and only while the fragment
        // is added, so a detached fragment's loader is left alone.
        if ((uri == null || uri.equals(EldMalfunctionTable.contentUri)) && fragment.isAdded()) {
            fragment.getLoaderManager().restartLoader(fragment.loaderId, null, fragment);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }
}
