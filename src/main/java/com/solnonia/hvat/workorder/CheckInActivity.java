/*
 * Shows the check-in fragment in the content area for the work order id carried in the launching
 * intent, or for id 0 when that extra is absent.
 */
package com.solnonia.hvat.workorder;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class CheckInActivity extends VtActivity {

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // The id is read with the add or edit fragment's key, so a launcher sets that same extra
        // name.
        long workOrderId = getIntent().getLongExtra(WorkOrderAddOrEditFragment.WORK_ORDER_ID_KEY,0);

        // Adding only into an empty slot keeps a restored fragment from being duplicated.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            WorkOrderCheckInFragment fragment = WorkOrderCheckInFragment.newInstance(workOrderId);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
