/*
 * Reloads the uncertified logs dialog when the driver daily URI reports a change, running on the
 * Handler's thread. A null URI counts as a match, and the single-argument callback always passes
 * null.
 */
package com.solnonia.drivertraq.dialogs;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.DriverDailyTable;

class UncertifiedLogsObserver extends ContentObserver {

    final UncertifiedLogsDialog dialog;

    UncertifiedLogsObserver(UncertifiedLogsDialog reference, Handler handler) {
        super(handler);
        dialog = reference;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {

        if (uri == null || uri.equals(DriverDailyTable.driverDailyUri)) {
            dialog.reloadUncertifiedDays();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        this.onChange(selfChange, null);
    }

}
