/*
 * Holds the content URI addressing user rows under the resolved provider authority.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

/**
 * User table definition.
 */
public abstract class UserTable implements ProviderColumns {
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/user");
}
