package com.solnonia.vtlib.vbus.manager;

import android.app.Dialog;

public class DeviceOutOfServiceActivity extends android.support.v7.a.ag
{
	private Dialog dialog;

	public DeviceOutOfServiceActivity() { }

	@Override
	protected void onStart()
	{
		super.onStart();
		dialog = new android.support.v7.a.af(this).a("Warning").b("ELD has a malfunction. Revert to using paper logs.")
				.a(false).a("OK", new OutOfServiceListener(this)).b();
		// Touching outside does not cancel the dialog, so the warning stays up until OK is
		// pressed.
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
