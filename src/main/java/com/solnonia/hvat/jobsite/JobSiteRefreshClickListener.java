/*
 * Click handler tied to the job site list fragment; each click calls the fragment's openAddJobSite
 * and keeps no other state.
 */
package com.solnonia.hvat.jobsite;

import android.view.View;

/**
 * Add job site click listener.
 */
class JobSiteRefreshClickListener implements View.OnClickListener {

    final JobSiteListFragment list;

    JobSiteRefreshClickListener(JobSiteListFragment fragment) {
        list = fragment;
    }

    @Override
    public void onClick(View v) {
        list.openAddJobSite();
    }
}
