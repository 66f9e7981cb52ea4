/*
 * Lets a tap on an item row's severity icon open that row's severity spinner by forwarding the tap
 * through performClick.
 */
package com.solnonia.vtlib.form.perform;

import android.view.View;

class SeverityIconClickListener implements View.OnClickListener {
    final PerformInspectionFragment owner;
    final ItemViewHolder holder;
    SeverityIconClickListener(PerformInspectionFragment owner, ItemViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }
    @Override
    public void onClick(View view) {
        holder.severitySpinner.performClick();
    }
}
