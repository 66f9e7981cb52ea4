/*
 * Holds the views of one work order list row so that binding a recycled row skips repeated
 * findViewById lookups. It only keeps references and the owning adapter; setting the text and
 * listeners is left to the code that binds the row.
 */
package com.solnonia.hvat.workorder;

import android.view.View;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class WorkOrderViewHolder {

    TextView streetAddressTv;
    TextView cityStateTv;
    TextView descriptionTv;
    TextView jobSiteNameTv;
    TextView jobSiteNoteTv;
    View checkInButton;
    View editButton;
    View deleteButton;
    View navigateButton;
    /**
     * Adapter that created this holder, kept alongside the row's views.
     */
    final WorkOrderCursorAdapter owner;

    public WorkOrderViewHolder(WorkOrderCursorAdapter owner, View view) {
        this.owner = owner;
        streetAddressTv = (TextView) view.findViewById(ViewIds.workorderStreetAddress);
        cityStateTv = (TextView) view.findViewById(ViewIds.workorderCityState);
        descriptionTv = (TextView) view.findViewById(ViewIds.workOrderDescTv);
        jobSiteNameTv = (TextView) view.findViewById(ViewIds.workOrderJobSiteName);
        jobSiteNoteTv = (TextView) view.findViewById(ViewIds.workOrderJobSiteNote);
        checkInButton = view.findViewById(ViewIds.workorderActionCheckInBtn);
        editButton = view.findViewById(ViewIds.workorderActionEditBtn);
        deleteButton = view.findViewById(ViewIds.workorderActionDeleteBtn);
        navigateButton = view.findViewById(ViewIds.workorderActionNavigateBtn);
    }

}
