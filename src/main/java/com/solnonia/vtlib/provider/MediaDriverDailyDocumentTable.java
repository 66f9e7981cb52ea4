/*
 * Content URI for media_driver_daily_document rows, which MediaDriverDailyDocumentProvider passes
 * to its adapter base.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

public abstract class MediaDriverDailyDocumentTable implements ProviderColumns {
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/media_driver_daily_document");
}
