/*
 * Connects the generic model sync to the account properties endpoint resource and a JSON parser;
 * fetching and pushing keep the base class behavior.
 */
package com.solnonia.vtlib.api;

import android.content.Context;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.model.parser.AccountPropertyJsonParser;

public class AccountPropertySync extends ModelSync<AccountProperty> {

    public AccountPropertySync(Context context) {
        super(context, context.getString(ResourceIds.api_account_properties), new AccountPropertyJsonParser());
    }

}
