/*
 * Callback that receives the finished dialog fragment, which it can then query for its result.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.DialogFragment;

public interface DialogResultListener {
    void onDialogResult(DialogFragment fragment);
}
