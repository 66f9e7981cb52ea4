/*
 * Flags a driver history record's location as missing when it is null or empty, via
 * TextUtils.isEmpty, and reports the field as Location.
 */
package com.solnonia.vtlib.malfunction;

import android.text.TextUtils;

import com.solnonia.hoslib.model.IDriverHistory;

class LocationCheck extends FieldCheck {
    private IDriverHistory history;

    public LocationCheck(IDriverHistory history) {
        this.history = history;
    }

    @Override
    public boolean isMissing() {
        return TextUtils.isEmpty(history.getLocation());
    }

    @Override
    public String getFieldName() {
        return "Location";
    }
}
