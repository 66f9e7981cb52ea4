/*
 * Connects the generic model sync to the driver status endpoint resource with a JSON parser; it
 * adds no behavior of its own.
 */
package com.solnonia.vtlib.api;

import android.content.Context;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.DriverStatus;
import com.solnonia.vtlib.model.parser.DriverStatusJsonParser;

public class DriverStatusSync extends ModelSync<DriverStatus> {

    public DriverStatusSync(Context context) {
        super(context, context.getString(ResourceIds.api_driver_status), new DriverStatusJsonParser());
    }

}
