/*
 * Reports a driver history record's engine hours as missing when the value is null or exactly
 * zero, under the field name EngineHours.
 */
package com.solnonia.vtlib.malfunction;

import com.solnonia.hoslib.model.IDriverHistory;

import org.joda.time.Duration;

class EngineHoursCheck extends FieldCheck {
    private IDriverHistory history;

    public EngineHoursCheck(IDriverHistory history) {
        this.history = history;
    }

    @Override
    public boolean isMissing() {
        return history.getEngineHours() == null || history.getEngineHours().isEqual(Duration.ZERO);
    }

    @Override
    public String getFieldName() {
        return "EngineHours";
    }
}
