/*
 * Click handler for the No button of the Bluetooth-not-enabled dialog; a click finishes that
 * activity.
 */
package com.solnonia.vtlib.vbus.manager;

import android.content.DialogInterface;

class BluetoothNotEnabledNoListener implements DialogInterface.OnClickListener
{
	final BluetoothNotEnabledActivity activity;

	BluetoothNotEnabledNoListener(BluetoothNotEnabledActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
