/*
 * Dialog button handler that closes the given sync progress dialog with result 0, which is the
 * same result SyncReceiver uses for a cancelled broadcast.
 */
package com.solnonia.vtlib.sync;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final SyncProgressDialog syncFragment;

    CancelClickListener(SyncProgressDialog syncFragment) {
        this.syncFragment = syncFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.syncFragment.dismissWithResult(0);
    }
}
