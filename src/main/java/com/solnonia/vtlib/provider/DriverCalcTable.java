/*
 * Content URI for the driver calc table, rooted at the resolved authority.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

public class DriverCalcTable implements ProviderColumns {
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/driver_calc");
}
