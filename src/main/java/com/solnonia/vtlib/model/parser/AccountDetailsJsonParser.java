/*
 * Reads one AccountDetails object from a JSON feed with Gson and wraps it in a one-element list.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.impl.AccountDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of the AbstractJsonParser which parses a single AccountDetails object from JSON.
 */
public class AccountDetailsJsonParser extends AbstractJsonParser<AccountDetails> {
    public AccountDetailsJsonParser() {
        super(AccountDetails.class);
    }

    @Override
    public List<AccountDetails> parse(String feed, Account account) {
        List<AccountDetails> accountDetails = new ArrayList<>();
        Gson gson = getGsonBuilder().create();
        // The feed must be a single JSON object, not an array; for an empty feed Gson yields null,
        // which becomes the list's only element.
        AccountDetails details = gson.fromJson(feed, AccountDetails.class);
        accountDetails.add(details);
        return accountDetails;
    }
}
