/*
 * Holds the content URI for user preference rows, built on the shared resolved authority.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

/**
 * User preference table definition
 */
public abstract class UserPreferenceTable implements ProviderColumns {
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/user_preference");
}
