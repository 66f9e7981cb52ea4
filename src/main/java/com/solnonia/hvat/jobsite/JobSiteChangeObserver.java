package com.solnonia.hvat.jobsite;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

/**
 * On content change, re-checks whether job sites may be managed and shows or hides the add button.
 */
class JobSiteChangeObserver extends ContentObserver {

    final JobSiteListFragment list;

    /**
     * The handler decides which thread onChange runs on. It must be the main thread, because
     * onChange changes a view's visibility.
     */
    JobSiteChangeObserver(JobSiteListFragment fragment, Handler handler) {
        super(handler);
        list = fragment;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        list.isPowerUser = list.canManageJobSites();
        list.addButton.setVisibility(list.isPowerUser ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onChange(boolean selfChange) {
        // The one-argument overload routes to the same path. The uri is ignored either way.
        this.onChange(selfChange, null);
    }
}
