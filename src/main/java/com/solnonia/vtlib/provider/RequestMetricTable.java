/*
 * Content URI for request_metric rows, rooted at the provider authority resolved once.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

public abstract class RequestMetricTable implements ProviderColumns {
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/request_metric");
}
