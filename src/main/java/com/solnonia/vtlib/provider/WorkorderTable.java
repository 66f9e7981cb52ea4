/*
 * Content URIs for workorder rows and for the sibling workorder_field path.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

public abstract class WorkorderTable implements ProviderColumns {
    public static final Uri workorderUri = Uri.parse("content://" + AuthorityResolver.authority + "/workorder");
    public static final Uri fieldsUri = Uri.parse("content://" + AuthorityResolver.authority + "/workorder_field");
}
