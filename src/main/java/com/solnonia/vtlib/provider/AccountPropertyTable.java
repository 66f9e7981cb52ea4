package com.solnonia.vtlib.provider;

import android.net.Uri;

/**
 * Table used to store account properties.
 */
public abstract class AccountPropertyTable implements ProviderColumns {
    /**
     * Uri for account_property rows under the authority resolved at load.
     */
    public static final Uri contentUri = Uri.parse("content://" + AuthorityResolver.authority + "/account_property");
}
