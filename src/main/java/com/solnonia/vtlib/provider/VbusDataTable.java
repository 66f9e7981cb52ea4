/*
 * Two sibling content URIs under the resolved authority: vbus_data for the rows and
 * vbus_data_field for their field values.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

/**
 * Vbus data table definition.
 */
public class VbusDataTable implements ProviderColumns {
    public static final Uri vbusDataUri = Uri.parse("content://" + AuthorityResolver.authority + "/vbus_data");
    public static final Uri fieldsUri = Uri.parse("content://" + AuthorityResolver.authority + "/vbus_data_field");
}
