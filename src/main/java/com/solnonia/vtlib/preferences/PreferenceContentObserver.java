/*
 * Content observer for the HOS preference fragment that routes changes by URI. A change to the
 * user table sets editable from whether the current user is an account admin and then updates the
 * enabled state. Any other change repopulates the fields.
 */
package com.solnonia.vtlib.preferences;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.UserTable;

class PreferenceContentObserver extends ContentObserver {
    final HosPreferenceFragment fragment;

    PreferenceContentObserver(HosPreferenceFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri.equals(UserTable.contentUri)) {
            fragment.editable = fragment.getApp().isAccountAdmin(fragment.getUserId());
            fragment.updateEnabledState();
        } else {
            fragment.populateFields();
        }
    }
}
