/*
 * Asks whether to enable Bluetooth in a dialog that cannot be cancelled. Yes is handled by
 * BluetoothEnableListener and No finishes the activity.
 */
package com.solnonia.vtlib.vbus.manager;

import android.app.Dialog;

public class BluetoothNotEnabledActivity extends android.support.v7.app.AppCompatActivity
{
	private Dialog dialog;

	public BluetoothNotEnabledActivity() { }

	@Override
	protected void onStart() {
		super.onStart();

		// The dialog is rebuilt on each start because onStop dismisses the previous one.
		dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle("Bluetooth Not Enabled").setMessage("Do you want to enable Bluetooth?")
				.setPositiveButton("Yes", new BluetoothEnableListener(this)).setNegativeButton("No", new BluetoothNotEnabledNoListener(this)).create();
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
