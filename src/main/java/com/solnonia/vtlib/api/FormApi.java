/*
 * Wires ModelSync for Form objects to the forms endpoint resource, using a JSON parser built with
 * the context.
 */
package com.solnonia.vtlib.api;

import android.content.Context;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.model.parser.FormJsonParser;

public class FormApi extends ModelSync<Form> {

	public FormApi(Context context) {
		super(context, context.getString(ResourceIds.api_forms), new FormJsonParser(context));
	}
}
