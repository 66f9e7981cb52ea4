/*
 * Raises DiagMissing when any registered field test finds an empty value in one driver history
 * record, and lists the failing field names as the malfunction's extra info. The constructor
 * registers six tests, and addCheck chains more.
 */
package com.solnonia.vtlib.malfunction;

import android.text.TextUtils;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a driver history record for missing required fields.
 */
public class MissingFieldsCheck extends MalfunctionCheck {

    private List<FieldCheck> checks = new ArrayList<>();
    /**
     * Filled by isTriggered and read by getExtraInfo, so the names are only present after a check
     * has run; it is not cleared between runs, so names accumulate.
     */
    private List<String> missingFields = new ArrayList<>();

    public MissingFieldsCheck(IVtAccount account, IDriverHistory driverHistory) {
        super(account, EventType.DiagMissing);
        addCheck(new EventTimeCheck(driverHistory)).
                addCheck(new EngineHoursCheck(driverHistory)).
                addCheck(new LocationCheck(driverHistory)).
                addCheck(new OdometerCheck(driverHistory)).
                addCheck(new UserNameCheck(driverHistory)).
                addCheck(new VinCheck(driverHistory));
    }

    public MissingFieldsCheck addCheck(FieldCheck check) {
        checks.add(check);
        return this;
    }

    @Override
    protected boolean isTriggered() {
        boolean missing = false;

        // Exempt drivers never trigger, and none of their fields are tested.
        if (getUserPrefs().isExemptDriver()) {
            missing = false;
        } else {
            // Every test runs rather than stopping at the first miss, so the extra info lists all
            // gaps, e.g. "Missing: Location, Vin".
            for (FieldCheck check : checks) {
                if (check.isMissing()) {
                    missing = true;
                    missingFields.add(check.getFieldName());
                }
            }
        }
        return missing;
    }

    protected String getExtraInfo() {
        return "Missing: " + TextUtils.join(", ", missingFields);
    }
}
