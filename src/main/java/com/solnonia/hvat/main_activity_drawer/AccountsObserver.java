/*
 * Watches the logged-in user table. When it changes, the drawer reloads its sorted account list
 * and, if any account remains, reapplies the current selection.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.provider.LoggedInUserTable;

import java.util.List;

class AccountsObserver extends ContentObserver {

    final MainActivityDrawer drawer;

    AccountsObserver(MainActivityDrawer activity, Handler handler) {
        super(handler);
        drawer = activity;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        final Uri contentUri = LoggedInUserTable.contentUri;

        if (uri.equals(contentUri)) {
            drawer.hasDriverHistory();
            List<IVtAccount> accounts = drawer.accounts;

            if (accounts.size() > 0) {
                drawer.refreshSelection();
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        // Change callbacks without a URI go through the URI version with the table's own URI, so
        // they always take the reload path.
        Uri contentUri = LoggedInUserTable.contentUri;
        onChange(selfChange, contentUri);
    }
}
