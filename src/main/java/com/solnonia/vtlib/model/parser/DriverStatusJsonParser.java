/*
 * Binds the shared JSON parsing base to DriverStatus with no custom handling.
 */
package com.solnonia.vtlib.model.parser;

import com.solnonia.vtlib.model.impl.DriverStatus;

public class DriverStatusJsonParser extends AbstractJsonParser<DriverStatus> {
    public DriverStatusJsonParser() {
        super(DriverStatus.class);
    }
}
