/*
 * Callback run when the edit suggestions dialog is dismissed, receiving the dismissed dialog
 * interface.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;

public interface SuggestionsDismissListener {
    void onDialogDismissed(DialogInterface dialogInterface);
}
