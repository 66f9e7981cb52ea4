/*
 * Holds the content URI for device manager connection status rows under the resolved authority.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

public abstract class DeviceManagerConnectionStatusTable implements ProviderColumns{
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/device_manager_connection_status");
}
