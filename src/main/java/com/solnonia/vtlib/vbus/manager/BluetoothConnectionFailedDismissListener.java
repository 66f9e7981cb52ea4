/*
 * Click handler for the Cancel button of the connection-failed dialog; a click finishes the
 * activity that owns the dialog.
 */
package com.solnonia.vtlib.vbus.manager;

import android.content.DialogInterface;

class BluetoothConnectionFailedDismissListener implements DialogInterface.OnClickListener
{
	final BluetoothConnectionFailedActivity activity;

	BluetoothConnectionFailedDismissListener(BluetoothConnectionFailedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
