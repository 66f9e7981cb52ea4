/*
 * Routes the OK press to a target fragment first, as onActivityResult with result code 1 and null
 * data. Otherwise it goes to an activity implementing MessageDialogListener, else to the
 * fragment's own listener. The activity is checked before the listener, the reverse of
 * ButtonDialogFragment.
 */
package com.solnonia.vtlib.dialogs;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {

	final MessageDialogFragment dialog;

	OkClickListener(MessageDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {

		if (dialog.getTargetFragment() != null) {
			dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(),
					1, null);

		} else if (dialog.getActivity() instanceof MessageDialogListener) {
			((MessageDialogListener) dialog.getActivity()).onOkClicked(dialog);
		} else if (dialog.listener != null) {
			dialog.listener.onOkClicked(dialog);
		}
	}
}
