package com.solnonia.vtlib.dialogs;

import android.app.Dialog;
import android.support.v7.a.af;
import android.support.v7.a.ag;

/**
 * The dialog is rebuilt on every start and dismissed on every stop, so it never outlives the
 * visible activity.
 */
public class NoLocationPermissionActivityDialog extends ag {

	private Dialog dialog;

	@Override
	protected void onStart() {
		super.onStart();

		dialog = new af(this)
				.a("Warning")
				.b("Location permission was turned off. Some services may not work properly")
				.a(false)
				.a("OK", new FinishClickListener(this))
				.b();

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	@Override
	protected void onStop() {
		super.onStop();
		dialog.dismiss();
	}
}
