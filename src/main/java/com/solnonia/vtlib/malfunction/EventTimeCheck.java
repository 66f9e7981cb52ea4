/*
 * Treats a driver history record's event time as missing when it is null or equals epoch
 * millisecond zero, reporting it as DateTime.
 */
package com.solnonia.vtlib.malfunction;

import com.solnonia.hoslib.model.IDriverHistory;

class EventTimeCheck extends FieldCheck {
    private IDriverHistory history;

    public EventTimeCheck(IDriverHistory history) {
        this.history = history;
    }

    @Override
    public boolean isMissing() {
        return history.getEventTime() == null || history.getEventTime().getMillis() == 0;
    }

    @Override
    public String getFieldName() {
        return "DateTime";
    }
}
