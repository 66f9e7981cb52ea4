/*
 * Hosts the work order add or edit fragment in the activity's content area. It passes that
 * fragment the job site id and the work order id from the launching intent, and each id is 0 when
 * the intent lacks that extra.
 */
package com.solnonia.hvat.workorder;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class AddOrEditWorkOrderActivity extends VtActivity {

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        long jobSiteId = getIntent().getLongExtra(WorkOrderAddOrEditFragment.JOBSITE_ID_KEY, 0);
        long workOrderId = getIntent().getLongExtra(WorkOrderAddOrEditFragment.WORK_ORDER_ID_KEY,0);
        // The fragment is added only when the content slot is empty, because after recreation the
        // fragment manager restores the earlier fragment and a second one would stack on top.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            WorkOrderAddOrEditFragment fragment = WorkOrderAddOrEditFragment.newInstance(jobSiteId, workOrderId);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
