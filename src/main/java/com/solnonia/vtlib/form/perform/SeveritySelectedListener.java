/*
 * Reacts to a severity chosen in an item row's spinner. The row's icon always switches to the
 * chosen entry's icon, while the item is written and the fragment marked dirty only under the
 * condition below.
 */
package com.solnonia.vtlib.form.perform;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.vtlib.form.model.InspectionItem;

class SeveritySelectedListener implements AdapterView.OnItemSelectedListener {
    final PerformInspectionFragment owner;
    final ItemViewHolder holder;
    final InspectionItem item;

    SeveritySelectedListener(PerformInspectionFragment owner, ItemViewHolder holder, InspectionItem item) {
        this.owner = owner;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        DefectSeverityAdapter adapter = (DefectSeverityAdapter) adapterView.getAdapter();
        int iconId = adapter.getIconResId(pos);
        holder.severityIcon.setImageResource(iconId);

        // Writes only when the adapter is selectable and the item's value is "false", the value
        // onItemChanged maps to a LOW defect. Selectable is set true after every event, so an
        // adapter that starts unselectable skips just its first event.
        if (adapter.getSelectable() && item.getValue().equalsIgnoreCase("false")) {
            item.setDefectSeverity(adapter.getSeverity(pos));
            owner.itemProvider.update2(item);
            owner.dirty = true;
        }

        adapter.setSelectable(true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
