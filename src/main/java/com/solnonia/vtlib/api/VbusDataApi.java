package com.solnonia.vtlib.api;

import android.content.Context;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.model.parser.VbusDataXmlParser;

public class VbusDataApi extends ModelSync<VbusData> {

	/**
	 * Binds vehicle bus data sync to the api_vbus endpoint and XML parser.
	 */
	public VbusDataApi(Context context) {
		super(context, context.getString(ResourceIds.api_vbus), new VbusDataXmlParser(context));
	}
}
