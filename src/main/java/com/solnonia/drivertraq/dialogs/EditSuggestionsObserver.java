/*
 * Reacts to content changes on the driver history URI by giving the suggestions dialog a fresh
 * history provider and reloading its list. Notifications without a URI count as a match, and the
 * single-argument callback forwards with a null URI.
 */
package com.solnonia.drivertraq.dialogs;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.DriverHistoryTable;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

class EditSuggestionsObserver extends ContentObserver {

    final EditSuggestionsDialog dialog;

    EditSuggestionsObserver(EditSuggestionsDialog reference, Handler handler) {
        super(handler);
        dialog = reference;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {

        if (uri == null || uri.equals(DriverHistoryTable.driverHistoryUri)) {
            dialog.historyLoader = new DriverHistoryProvider(dialog.getAppContext());
            dialog.reloadHistories();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        this.onChange(selfChange, null);
    }
}
