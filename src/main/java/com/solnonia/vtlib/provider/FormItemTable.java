package com.solnonia.vtlib.provider;

import android.net.Uri;

/**
 * Form item table definition and uri.
 */
public abstract class FormItemTable implements ProviderColumns {
    /**
     * Uri for form field rows, filtered by form_id in FormFieldProvider.
     */
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/form_item");
}
