/*
 * Holds the content URI for the logged-in user row set.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

public abstract class LoggedInUserTable implements ProviderColumns {
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/logged_in_user");
}
