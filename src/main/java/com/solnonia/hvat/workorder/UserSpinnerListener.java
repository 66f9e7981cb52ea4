/*
 * Sets the assigned user on the edited work order from the user spinner of the add-or-edit screen.
 */
package com.solnonia.hvat.workorder;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.vtlib.model.impl.User;

class UserSpinnerListener implements AdapterView.OnItemSelectedListener {

    final WorkOrderAddOrEditFragment fragment;

    UserSpinnerListener(WorkOrderAddOrEditFragment parent) {
        fragment = parent;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is an extra leading entry that clears the assignment. Position n maps to
        // users index n-1 and stores that user's server id.
        if (position == 0) {
            fragment.workOrder.setUserId(null);
        } else {
            User user = fragment.users.get(position - 1);
            fragment.workOrder.setUserId(user.getServerId());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
