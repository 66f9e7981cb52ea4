/*
 * Holds the content URI for zone rows, composed from the resolved provider authority.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

/**
 * Zone table definition
 */
public abstract class ZoneTable implements ProviderColumns{
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/zone");
}
