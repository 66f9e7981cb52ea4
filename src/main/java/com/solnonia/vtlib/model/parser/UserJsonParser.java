/*
 * Builds a Gson-based JSON parser for User objects whose builder also registers a factory that
 * reads the roles field.
 */
package com.solnonia.vtlib.model.parser;

import com.solnonia.vtlib.model.impl.User;

public class UserJsonParser extends AbstractJsonParser<User> {
    public UserJsonParser() {
        super(User.class);

        getGsonBuilder().registerTypeAdapterFactory(new UserTypeAdapterFactory(this));
    }
}
