/*
 * Marks the VIN as missing when the record's value is null or empty, checked with
 * TextUtils.isEmpty, under the name Vin.
 */
package com.solnonia.vtlib.malfunction;

import android.text.TextUtils;

import com.solnonia.hoslib.model.IDriverHistory;

class VinCheck extends FieldCheck {
    private IDriverHistory history;

    public VinCheck(IDriverHistory history) {
        this.history = history;
    }

    @Override
    public boolean isMissing() {
        return TextUtils.isEmpty(history.getVin());
    }

    @Override
    public String getFieldName() {
        return "Vin";
    }

}
