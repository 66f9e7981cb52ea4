/*
 * Holds the content URI for the media_form table under the shared authority.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

public abstract class MediaFormTable implements ProviderColumns {
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/media_form");
}
