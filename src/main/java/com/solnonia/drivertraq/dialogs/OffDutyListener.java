/*
 * Callback that a host activity implements to act when OffDutyConfirmDialog's positive button is
 * pressed, receiving that dialog.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.DialogFragment;

public interface OffDutyListener {
    void onOffDutyConfirmed(DialogFragment dialog);
}
