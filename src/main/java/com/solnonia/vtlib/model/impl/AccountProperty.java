package com.solnonia.vtlib.model.impl;

/**
 * A named setting of the user's account, as the server sends it.
 */
public class AccountProperty extends Model {
    private static final long serialVersionUID = 1L;
    private String name;
    private String value;

    public AccountProperty() {
    }

    public String getName() {
        return name;
    }

    public AccountProperty setName(String name) {
        this.name = name;
        return this;
    }

    public String getValue() {
        return value;
    }

    public AccountProperty setValue(String value) {
        this.value = value;
        return this;
    }
}
