package com.solnonia.vtlib.model.parser;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.model.impl.DriverDaily;

/**
 * Adds nothing beyond the base parser bound to DriverDaily.
 */
public class DriverDailyJsonParser extends AbstractJsonParser<IDriverDaily> {
    public DriverDailyJsonParser() {
        super(DriverDaily.class);
    }
}
