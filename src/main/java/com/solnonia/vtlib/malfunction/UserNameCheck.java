/*
 * Reports the record's username as missing when it is null or empty, via TextUtils.isEmpty, under
 * the field name UserName.
 */
package com.solnonia.vtlib.malfunction;

import android.text.TextUtils;

import com.solnonia.hoslib.model.IDriverHistory;

class UserNameCheck extends FieldCheck {
    private IDriverHistory history;

    public UserNameCheck(IDriverHistory history) {
        this.history = history;
    }

    @Override
    public boolean isMissing() {
        return TextUtils.isEmpty(history.getUsername());
    }

    @Override
    public String getFieldName() {
        return "UserName";
    }
}
