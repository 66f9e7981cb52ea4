/*
 * Ties the JSON parser base to AccountProperty, adding no parsing logic of its own.
 */
package com.solnonia.vtlib.model.parser;

import com.solnonia.vtlib.model.impl.AccountProperty;

public class AccountPropertyJsonParser extends AbstractJsonParser<AccountProperty> {
    public AccountPropertyJsonParser() {
        super(AccountProperty.class);
    }
}
