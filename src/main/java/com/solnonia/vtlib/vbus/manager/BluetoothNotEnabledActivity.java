package com.solnonia.vtlib.vbus.manager;

import android.app.Dialog;

public class BluetoothNotEnabledActivity extends android.support.v7.a.ag
{
	private Dialog dialog;

	public BluetoothNotEnabledActivity() { }

	@Override
	protected void onStart() {
		super.onStart();

		dialog = new android.support.v7.a.af(this).a("Bluetooth Not Enabled").b("Do you want to enable Bluetooth?")
				.a("Yes", new BluetoothEnableListener(this)).b("No", new BluetoothNotEnabledNoListener(this)).b();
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
