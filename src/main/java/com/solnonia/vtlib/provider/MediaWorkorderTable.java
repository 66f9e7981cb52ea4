/*
 * Holds the content URI of media_workorder rows under the resolved authority.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

public abstract class MediaWorkorderTable implements ProviderColumns {
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/media_workorder");
}
