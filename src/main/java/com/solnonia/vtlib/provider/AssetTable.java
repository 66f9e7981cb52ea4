/*
 * Holds three content URIs for assets, their fields and their links to forms. Each is a sibling
 * path under the shared resolved authority.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

public abstract class AssetTable implements ProviderColumns{
    public static final Uri assetUri = Uri.parse("content://" + AuthorityResolver.authority + "/asset");
    public static final Uri assetFieldUri = Uri.parse("content://" + AuthorityResolver.authority + "/asset_field");
    public static final Uri assetToFormUri = Uri.parse("content://" + AuthorityResolver.authority + "/asset_to_form");
}
