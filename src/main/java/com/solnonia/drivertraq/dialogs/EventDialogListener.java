/*
 * Callbacks a host implements to hear from an event dialog: an event type was chosen, the dialog
 * was dismissed, or an event was changed. The change callback also receives the dialog and the
 * current daily.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.impl.EventType;

public interface EventDialogListener {
    void onEventTypeSelected( EventType type );
    void onDialogDismissed();
    void onEventUpdated( Dialog dialog, IDriverHistory changedEvent, IDriverDaily currentDaily );
}
