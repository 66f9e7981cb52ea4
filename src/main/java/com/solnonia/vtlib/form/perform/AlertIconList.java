/*
 * Lists the green, amber and red alert icons in the order of DefectSeverityList's LOW, MEDIUM,
 * HIGH, and bindItemRow passes both lists to each DefectSeverityAdapter.
 */
package com.solnonia.vtlib.form.perform;

import com.solnonia.vtlib.DrawableIds;

import java.util.ArrayList;

class AlertIconList extends ArrayList<Integer> {
    final PerformInspectionFragment owner;

    AlertIconList(PerformInspectionFragment owner) {
        this.owner = owner;
        add(DrawableIds.ic_alert_green500);
        add(DrawableIds.ic_alert_amber500);
        add(DrawableIds.ic_alert_red500);
    }
}
