/*
 * Connects the generic model sync to the driver daily endpoint resource with a JSON parser,
 * keeping the base class behavior for every operation.
 */
package com.solnonia.vtlib.api;

import android.content.Context;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.parser.DriverDailyJsonParser;

public class DriverDailySync extends ModelSync<IDriverDaily> {

    public DriverDailySync(Context context) {
        super(context, context.getString(ResourceIds.api_driver_daily), new DriverDailyJsonParser());
    }

}
