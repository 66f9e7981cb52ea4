/*
 * Connects the generic model sync to the account details endpoint resource and a JSON parser, so
 * every fetch and push uses the base class behavior unchanged.
 */
package com.solnonia.vtlib.api;

import android.content.Context;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.AccountDetails;
import com.solnonia.vtlib.model.parser.AccountDetailsJsonParser;

public class AccountDetailsSync extends ModelSync<AccountDetails> {

    public AccountDetailsSync(Context context) {
        super(context, context.getString(ResourceIds.api_account_details), new AccountDetailsJsonParser());
    }

}
