/*
 * Holds the content URI that addresses driver daily document rows in the provider.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

public abstract class DriverDailyDocumentTable implements ProviderColumns {
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/driver_daily_document");
}
