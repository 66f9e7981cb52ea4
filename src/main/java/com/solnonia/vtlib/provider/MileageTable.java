/*
 * Holds the single content URI through which mileage rows are read and written.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

/**
 * Mileage table definition
 */
public abstract class MileageTable implements ProviderColumns {
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/mileage");
}
