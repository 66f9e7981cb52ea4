/*
 * Click handler for a job site row's delete button; a click hands the row's job site to
 * confirmDelete on the list fragment reached through the adapter.
 */
package com.solnonia.hvat.jobsite;

import android.view.View;

import com.solnonia.vtlib.model.impl.JobSite;

class DeleteJobSiteClickListener implements View.OnClickListener {

    final JobSiteCursorAdapter adapter;
    final JobSite site;

    DeleteJobSiteClickListener(JobSiteCursorAdapter adapter, JobSite site) {
        this.adapter = adapter;
        this.site = site;
    }

    @Override
    public void onClick(View v) {
        adapter.list.confirmDelete(site);
    }
}
