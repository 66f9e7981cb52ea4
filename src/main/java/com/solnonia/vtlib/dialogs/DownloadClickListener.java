/*
 * Download-button handler for AppVersionInvalidDialog. It opens the download target with the
 * application object as context, then cancels the alert.
 */
package com.solnonia.vtlib.dialogs;

import android.content.DialogInterface;

import com.solnonia.vtlib.app.VtApplication;

class DownloadClickListener implements DialogInterface.OnClickListener {

	final AppVersionInvalidDialog dialog;

	DownloadClickListener(AppVersionInvalidDialog dialog) {

		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		AppVersionInvalidDialog.redirectToAppDownload(VtApplication.getInstance());
		dialogInterface.cancel();
	}
}
