/*
 * Holds the content URI that FormProvider uses to read and write form rows.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

/**
 * Form table definition
 */
public abstract class FormTable implements ProviderColumns {
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/form");
}
