/*
 * Asks whether to select a Bluetooth device, in a dialog that cannot be cancelled. Yes opens the
 * vbus settings and finishes the activity, and No just finishes it.
 */
package com.solnonia.vtlib.vbus.manager;

import android.app.Dialog;

public class NoBluetoothDeviceActivity extends android.support.v7.app.AppCompatActivity
{
	private Dialog dialog;

	public NoBluetoothDeviceActivity() { }

	@Override
	protected void onStart() {
		super.onStart();

		dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle("No Bluetooth Device Selected")
				.setMessage("Do you want to select a Bluetooth device?").setPositiveButton("Yes", new NoBluetoothDeviceSettingsListener(this))
				.setNegativeButton("No", new NoBluetoothDeviceDismissListener(this))
				.create();

		// Back presses and outside taps are both blocked, so one of the two buttons must be
		// chosen.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		dialog.dismiss();
	}
}
