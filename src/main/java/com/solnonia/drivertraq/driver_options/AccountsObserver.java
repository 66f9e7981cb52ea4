/*
 * Keeps the fragment's cached account list current: whenever content at the logged-in-user table
 * URI changes, it replaces the fragment's accounts field with a fresh copy of the app's accounts.
 */
package com.solnonia.drivertraq.driver_options;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.LoggedInUserTable;

import java.util.ArrayList;

class AccountsObserver extends ContentObserver {

    final DriverOptionFragment fragment;

    AccountsObserver(DriverOptionFragment frag, Handler handler) {
        super(handler);
        fragment = frag;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The single-argument callback carries no URI, so it is routed to the two-argument form
        // with the table URI, which always passes the check below and runs the same refresh.
        onChange(selfChange, LoggedInUserTable.contentUri);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri.equals(LoggedInUserTable.contentUri)) {
            fragment.accounts = new ArrayList<>(fragment.getApp().getAccounts());
        }
    }
}
