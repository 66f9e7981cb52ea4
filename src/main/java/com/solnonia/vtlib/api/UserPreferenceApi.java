package com.solnonia.vtlib.api;

import android.content.Context;

import com.solnonia.hoslib.model.IUserPreference;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.parser.UserPreferenceJsonParser;

public class UserPreferenceApi extends ModelSync<IUserPreference> {

	/**
	 * Binds user preference sync to its endpoint resource and JSON parser.
	 */
	public UserPreferenceApi(Context context) {
		super(context, context.getString(ResourceIds.api_user_preference),
				new UserPreferenceJsonParser(context));
	}
}
