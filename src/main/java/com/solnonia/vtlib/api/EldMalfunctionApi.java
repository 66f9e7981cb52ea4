/*
 * Wires ModelSync for EldMalfunction records to the endpoint named by
 * ResourceIds.api_eld_malfunction, parsing them with a context-aware JSON parser.
 */
package com.solnonia.vtlib.api;

import android.content.Context;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.parser.EldMalfunctionJsonParser;

public class EldMalfunctionApi extends ModelSync<EldMalfunction> {

	public EldMalfunctionApi(Context context) {
		super(context, context.getString(ResourceIds.api_eld_malfunction), new EldMalfunctionJsonParser(context));
	}
}
