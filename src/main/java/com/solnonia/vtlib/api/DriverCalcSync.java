/*
 * Connects the generic model sync to the driver calculation endpoint resource with an XML parser;
 * all sync behavior comes from the base class.
 */
package com.solnonia.vtlib.api;

import android.content.Context;

import com.solnonia.hoslib.model.IDriverCalc;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.parser.DriverCalcXmlParser;

public class DriverCalcSync extends ModelSync<IDriverCalc> {

    public DriverCalcSync(Context context) {
        super(context, context.getString(ResourceIds.api_driver_calc), new DriverCalcXmlParser(context));
    }

}
