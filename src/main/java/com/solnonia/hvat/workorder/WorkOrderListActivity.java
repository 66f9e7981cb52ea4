/*
 * Shows the work order list fragment in the activity's content area.
 */
package com.solnonia.hvat.workorder;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class WorkOrderListActivity extends VtActivity {

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // The fragment is added only when the content slot is empty, so a restored fragment is not
        // duplicated on recreation.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            WorkOrderListFragment fragment = WorkOrderListFragment.newInstance();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
