/*
 * Adapts the flat list of inspection areas used when the fragment shows its Finish-list mode. Each
 * row is bound through the owning fragment, and the adapter reads and updates that fragment's
 * selection state directly.
 */
package com.solnonia.vtlib.form.perform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solnonia.hoslib.model.IInspectionArea;
import com.solnonia.vtlib.ViewIds;

import java.util.List;

class InspectAreaAdapter extends ArrayAdapter<IInspectionArea> {

    final InspectAreasFragment fragment;


    public InspectAreaAdapter(InspectAreasFragment fragment, Context context,
                              int resource, List objects) {
        super(context, resource, objects);

        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IInspectionArea area = getItem(position);

        // Determine if the form name should be shown for the row
        boolean showFormName = true;
        // A row shows its form name only when it starts a new form: with rows A/Form1, B/form1,
        // C/Form2 the header appears on A and C, since the comparison ignores case.
        if (position > 0) {
            IInspectionArea prevArea = getItem(position - 1);
            showFormName = !area.getFormName().equalsIgnoreCase(prevArea.getFormName());
        }

        View v = fragment.bindAreaRow(convertView, getItem(position), showFormName);

        v.findViewById(ViewIds.groupIndicator).setVisibility(View.GONE);

        if (position == fragment.activatedPosition) {
            fragment.listView.setItemChecked(fragment.activatedPosition, true);

            //  notify the listener
            if (fragment.detailsFirstLoad && !area.equals(fragment.getFinishArea())) {
                fragment.listener.onAreaSelected(area.getName(), area.getFormName());
                fragment.detailsFirstLoad = false;
            }
        }

        return v;
    }
}
