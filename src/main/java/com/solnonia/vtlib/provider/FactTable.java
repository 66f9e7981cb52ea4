/*
 * Content URIs for facts, for their fields, and for a fact_join_fields path nested under the fact
 * path. All are built on the authority AuthorityResolver settles at load.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

/**
 * Table/Uri definition for fact entities
 */
public abstract class FactTable implements ProviderColumns {
    public static final Uri factUri = Uri.parse("content://" + AuthorityResolver.authority + "/fact");
    public static final Uri factFieldUri = Uri.parse("content://" + AuthorityResolver.authority + "/fact_field");
    public static final Uri factJoinFieldsUri = Uri.parse("content://" + AuthorityResolver.authority + "/fact/fact_join_fields");
}
