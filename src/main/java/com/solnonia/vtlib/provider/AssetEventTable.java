/*
 * Holds the content URI for asset event rows, under the authority that AuthorityResolver picks.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

/**
 * Asset event table definition.
 */
public abstract class AssetEventTable implements ProviderColumns{
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/asset_event");
}
