/*
 * Activity that shows a non-cancelable location warning. The alert is built and shown on each
 * start and dismissed on stop. The activity finishes when OK is pressed.
 */
package com.solnonia.vtlib.dialogs;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class NoLocationPermissionActivityDialog extends AppCompatActivity {

	private Dialog dialog;

	@Override
	protected void onStart() {
		super.onStart();

		dialog = new AlertDialog.Builder(this)
				.setTitle("Warning")
				.setMessage("Location permission was turned off. Some services may not work properly")
				.setCancelable(false)
				.setPositiveButton("OK", new FinishClickListener(this))
				.create();

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here releases the alert's window while the activity is stopped; the next
		// onStart builds a fresh one.
		dialog.dismiss();
	}
}
