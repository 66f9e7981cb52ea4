/*
 * Binds MediaDbAdapter's behavior to the media driver daily document URI and adds nothing beyond
 * that choice of URI.
 */
package com.solnonia.vtlib.provider.forms;

import android.content.Context;

import com.solnonia.vtlib.provider.MediaDriverDailyDocumentTable;

public class MediaDriverDailyDocumentProvider extends MediaDbAdapter {
    public MediaDriverDailyDocumentProvider(Context context) {
        super(context, MediaDriverDailyDocumentTable.contentUri);
    }
}
