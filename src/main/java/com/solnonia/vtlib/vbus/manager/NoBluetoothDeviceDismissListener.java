/*
 * Click handler for the No button of the no-device dialog; a click finishes that activity.
 */
package com.solnonia.vtlib.vbus.manager;

import android.content.DialogInterface;

class NoBluetoothDeviceDismissListener implements DialogInterface.OnClickListener
{
	final NoBluetoothDeviceActivity activity;

	NoBluetoothDeviceDismissListener(NoBluetoothDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
