/*
 * Content URIs for driver history rows. The join URI extends the same last path segment, ending in
 * driver_history_JOIN_driver_history rather than adding a new segment.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

public class DriverHistoryTable implements ProviderColumns {

    public static final Uri driverHistoryUri = Uri.parse("content://" + AuthorityResolver.authority + "/driver_history");
    public static final Uri driverHistoryJoinUri = Uri.parse(driverHistoryUri + "_JOIN_driver_history");

}
