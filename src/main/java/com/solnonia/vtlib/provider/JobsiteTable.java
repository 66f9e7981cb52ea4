/*
 * Two sibling content URIs under the resolved authority: one for jobsite rows and one for jobsite
 * fields.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

public abstract class JobsiteTable implements ProviderColumns {
    public static final Uri jobsiteUri = Uri.parse("content://" + AuthorityResolver.authority + "/jobsite");
    public static final Uri jobsiteFieldUri = Uri.parse("content://" + AuthorityResolver.authority + "/jobsite_field");
}
