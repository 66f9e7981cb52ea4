/*
 * Two sibling content URIs under the resolved authority: one for driver daily rows and one for
 * their daily fields.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

/**
 * Driver daily table definition
 */
public abstract class DriverDailyTable implements ProviderColumns {

    public static final Uri driverDailyUri = Uri.parse("content://" + AuthorityResolver.authority + "/driver_daily");
    public static final Uri dailyFieldUri = Uri.parse("content://" + AuthorityResolver.authority + "/daily_field");
}
