/*
 * Close button handler: dismissing removes the banner and turns the notification preference off.
 */
package com.solnonia.vtlib.vbus.util;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final BannerShowTask task;

	CloseClickListener(BannerShowTask task) {
		this.task = task;
	}

	@Override public void onClick(View v) {
		task.banner.dismiss();
	}
}
