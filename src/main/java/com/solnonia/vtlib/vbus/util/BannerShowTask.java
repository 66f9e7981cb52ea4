/*
 * Runs on the banner's handler after the delay. It attaches the disconnect banner to its container
 * and wires the connect and close buttons, unless the user has turned the notification off.
 */
package com.solnonia.vtlib.vbus.util;

import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.preferences.AppPreferences;

class BannerShowTask implements Runnable {

	final DisconnectBanner banner;

	BannerShowTask(DisconnectBanner banner) {
		this.banner = banner;
	}

	@Override public void run() {
		if (!AppPreferences.isVbusShowDisconnectedNotification(banner.context)) return;

		// The parent check keeps a second run from adding the same view twice, which Android
		// rejects.
		if (banner.bannerView.getParent() == null && banner.container != null) {
			banner.container.addView(banner.bannerView);
		}

		// connect button
		banner.bannerView.findViewById(ViewIds.connectBtn).setOnClickListener(new ConnectClickListener(this));

		// close button
		banner.bannerView.findViewById(ViewIds.closeBtn).setOnClickListener(new CloseClickListener(this));
	}
}
