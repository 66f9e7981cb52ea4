/*
 * Handles an area row's pass-all button: each click opens a new InspectionItemDbAdapter on the
 * fragment's activity and calls markAllPassed for the current inspection, naming the area by its
 * name and form name rather than by object.
 */
package com.solnonia.vtlib.form.perform;

import android.view.View;

import com.solnonia.hoslib.model.IInspectionArea;
import com.solnonia.vtlib.provider.forms.InspectionItemDbAdapter;

class AreaClickListener implements View.OnClickListener {
    final PerformInspectionFragment owner;
    final IInspectionArea area;
    AreaClickListener(PerformInspectionFragment owner, IInspectionArea area) {
        this.owner = owner;
        this.area = area;
    }
    @Override
    public void onClick(View view) {
        InspectionItemDbAdapter dbAdapter = new InspectionItemDbAdapter(owner.getActivity());

        dbAdapter.markAllPassed(owner.getInspectionId(), area.getName(), area.getFormName());
    }
}
