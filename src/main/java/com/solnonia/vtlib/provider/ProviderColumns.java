package com.solnonia.vtlib.provider;

import android.provider.BaseColumns;

/**
 * Contains column names for the base database tables.
 */
public interface ProviderColumns extends BaseColumns {
}
