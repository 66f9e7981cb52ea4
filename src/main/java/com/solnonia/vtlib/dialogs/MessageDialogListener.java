/*
 * Receives the OK press from MessageDialogFragment when no target fragment is set.
 */
package com.solnonia.vtlib.dialogs;

import android.app.DialogFragment;

public interface MessageDialogListener {

	void onOkClicked(DialogFragment fragment);
}
