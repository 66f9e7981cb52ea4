/*
 * Holder for an account token, name and uuid exposed only through getters; this class offers no
 * way to set them.
 */
package com.solnonia.vtlib.model.impl;

public class AccountDetails extends Model
{

    private String accountToken;
    private String name;
    private String uuid;

    public String getAccountToken()
    {
        return accountToken;
    }

    public String getName()
    {
        return name;
    }

    public String getUuid()
    {
        return uuid;
    }
}
