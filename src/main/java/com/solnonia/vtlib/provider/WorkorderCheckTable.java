/*
 * Holds the content URI for workorder_check rows under the resolved authority.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

public abstract class WorkorderCheckTable implements ProviderColumns {
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/workorder_check");
}
