/*
 * Receives ButtonDialogFragment clicks when no target fragment is set; each method gets the
 * clicked fragment.
 */
package com.solnonia.vtlib.dialogs;

import android.app.DialogFragment;

public interface ButtonResultListener {

	void onNegativeClicked(DialogFragment fragment);

	void onPositiveClicked(DialogFragment fragment);

	void onNeutralClicked(DialogFragment fragment);
}
