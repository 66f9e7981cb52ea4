/*
 * Holds the content URI for Eld malfunction rows under the resolved provider authority.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

/**
 * Eld malfunction table.
 */
public abstract class EldMalfunctionTable implements ProviderColumns {
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/eld_malfunction");
}
