/*
 * Click handler for a job site row's edit button; a click passes the row's job site to editJobSite
 * on the adapter's list fragment.
 */
package com.solnonia.hvat.jobsite;

import android.view.View;

import com.solnonia.vtlib.model.impl.JobSite;

class EditJobSiteClickListener implements View.OnClickListener {
    final JobSiteCursorAdapter adapter;
    final JobSite site;

    EditJobSiteClickListener(JobSiteCursorAdapter adapter, JobSite site) {
        this.adapter = adapter;
        this.site = site;
    }

    @Override
    public void onClick(View v) {
        adapter.list.editJobSite(site);
    }
}
