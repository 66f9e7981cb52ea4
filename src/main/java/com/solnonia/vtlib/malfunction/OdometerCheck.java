/*
 * Counts the odometer as missing when the record's kilometre reading is exactly zero, reporting
 * the field as Odometer.
 */
package com.solnonia.vtlib.malfunction;

import com.solnonia.hoslib.model.IDriverHistory;

class OdometerCheck extends FieldCheck {
    private IDriverHistory history;

    public OdometerCheck(IDriverHistory history) {
        this.history = history;
    }

    @Override
    public boolean isMissing() {
        return history.getOdometerKm() == 0;
    }

    @Override
    public String getFieldName() {
        return "Odometer";
    }
}
