/*
 * Wires ModelSync for Zone objects to the zone endpoint resource, using an XML parser built
 * without a context.
 */
package com.solnonia.vtlib.api;

import android.content.Context;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.Zone;
import com.solnonia.vtlib.model.parser.ZoneXmlParser;

public class ZoneApi extends ModelSync<Zone> {

    public ZoneApi(Context context) {
        super(context, context.getString(ResourceIds.api_zone), new ZoneXmlParser());
    }
}
