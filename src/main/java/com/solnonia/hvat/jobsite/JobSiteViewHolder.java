/*
 * Keeps the five views of one job site row, found by id once when the holder is built, so the
 * adapter's bindView can set text, visibility and click listeners on them directly.
 */
package com.solnonia.hvat.jobsite;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class JobSiteViewHolder {
    final JobSiteCursorAdapter adapter;

    TextView fullAddressView;
    TextView nameView;
    ImageButton createWorkOrderButton;
    ImageButton deleteButton;
    ImageButton editButton;

    public JobSiteViewHolder(JobSiteCursorAdapter adapter, View view) {
        this.adapter = adapter;

        fullAddressView = (TextView) view.findViewById(ViewIds.jobsiteFullAddress);
        nameView = (TextView) view.findViewById(ViewIds.jobsiteName);
        createWorkOrderButton = (ImageButton) view.findViewById(ViewIds.jobsiteCreateWorkOrderBtn);
        deleteButton = (ImageButton) view.findViewById(ViewIds.jobsiteDeleteBtn);
        editButton = (ImageButton) view.findViewById(ViewIds.jobsiteEditJobSiteBtn);
    }
}
