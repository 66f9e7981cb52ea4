/*
 * Sends the tapped index to the target fragment if it implements ListItemListener, else to the
 * host activity if that does. With neither, the tap is ignored. The alert closes itself after an
 * item tap in either case.
 */
package com.solnonia.vtlib.dialogs;

import android.content.DialogInterface;

class ListItemClickListener implements DialogInterface.OnClickListener {

	final ListDialogFragment dialog;

	ListItemClickListener(ListDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		if (dialog.getTargetFragment() instanceof ListItemListener) {
			((ListItemListener)dialog.getTargetFragment()).onItemSelected(i);
		} else if (dialog.getActivity() instanceof ListItemListener) {
			((ListItemListener)dialog.getActivity()).onItemSelected(i);
		}
	}
}
