/*
 * Content URI for media_inspection rows, composed from the authority resolved at class load.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

public abstract class MediaInspectionTable implements ProviderColumns {
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/media_inspection");
}
