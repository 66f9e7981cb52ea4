/*
 * Click handler for a job site row's create-work-order button, holding the adapter and the row's
 * job site; a click passes that site to openWorkOrders on the adapter's list fragment.
 */
package com.solnonia.hvat.jobsite;

import android.view.View;

import com.solnonia.vtlib.model.impl.JobSite;

/**
 * Create work order with the current jobsite selected.
 */
class CreateWorkOrderClickListener implements View.OnClickListener {
    final JobSiteCursorAdapter adapter;
    final JobSite site;

    CreateWorkOrderClickListener(JobSiteCursorAdapter adapter, JobSite site) {
        this.adapter = adapter;
        this.site = site;
    }

    @Override
    public void onClick(View v) {
        adapter.list.openWorkOrders(site);
    }
}
