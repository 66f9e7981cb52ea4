package com.solnonia.vtlib.vbus.manager;

import android.app.Dialog;

public class NoBluetoothDeviceActivity extends android.support.v7.a.ag
{
	private Dialog dialog;

	public NoBluetoothDeviceActivity() { }

	@Override
	protected void onStart() {
		super.onStart();

		dialog = new android.support.v7.a.af(this).a("No Bluetooth Device Selected")
				.b("Do you want to select a Bluetooth device?").a("Yes", new NoBluetoothDeviceSettingsListener(this))
				.b("No", new NoBluetoothDeviceDismissListener(this))
				.b();

		// Touching outside does not cancel the dialog, so the user answers with Yes or No.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		dialog.dismiss();
	}
}
