/*
 * Shows an acknowledgement-only warning telling the driver to use paper logs, and its OK button is
 * handled by OutOfServiceListener.
 */
package com.solnonia.vtlib.vbus.manager;

import android.app.Dialog;

public class DeviceOutOfServiceActivity extends android.support.v7.app.AppCompatActivity
{
	private Dialog dialog;

	public DeviceOutOfServiceActivity() { }

	@Override
	protected void onStart()
	{
		super.onStart();
		// Cancelling is turned off on the builder and taps outside are turned off below, so only
		// OK closes the dialog.
		dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle("Warning").setMessage("ELD has a malfunction. Revert to using paper logs.")
				.setCancelable(false).setPositiveButton("OK", new OutOfServiceListener(this)).create();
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
