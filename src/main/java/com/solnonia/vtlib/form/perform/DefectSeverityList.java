/*
 * Lists the severities LOW, MEDIUM, HIGH, in the same order as AlertIconList's green, amber and
 * red icons, for each row's DefectSeverityAdapter.
 */
package com.solnonia.vtlib.form.perform;

import com.solnonia.vtlib.form.model.InspectionItem;

import java.util.ArrayList;

class DefectSeverityList extends ArrayList<InspectionItem.DefectSeverity> {
    final PerformInspectionFragment owner;

    DefectSeverityList(PerformInspectionFragment owner) {
        this.owner = owner;
        add(InspectionItem.DefectSeverity.LOW);
        add(InspectionItem.DefectSeverity.MEDIUM);
        add(InspectionItem.DefectSeverity.HIGH);
    }
}
