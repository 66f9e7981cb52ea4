package com.solnonia.vtlib.api;

import android.content.Context;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.parser.UserJsonParser;

public class UserApi extends ModelSync<User> {

	/**
	 * Binds user sync to the api_users endpoint and JSON parser.
	 */
	public UserApi(Context context) {
		super(context, context.getString(ResourceIds.api_users), new UserJsonParser());
	}
}
