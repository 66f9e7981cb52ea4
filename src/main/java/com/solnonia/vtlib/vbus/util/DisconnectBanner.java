/*
 * Inflates a disconnect banner for a container and shows it later through a BannerShowTask posted
 * to the main thread. Dismissing the banner removes it and stores a preference that stops later
 * shows.
 */
package com.solnonia.vtlib.vbus.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.preferences.AppPreferences;

import org.joda.time.Duration;

public class DisconnectBanner {

	ViewGroup container;
	View bannerView;
	Context context;
	private Handler handler;

	public DisconnectBanner(ViewGroup container) {
		this.container = container;

		context = this.container.getContext();
		handler = new Handler(Looper.getMainLooper());

		// Inflated with attachToRoot false, so the view stays detached until BannerShowTask adds
		// it.
		bannerView = LayoutInflater.from(context).inflate(LayoutIds.vbus_disconnected_notification_bar, this.container, false);
	}

	public void showAfterDelay() {
		// The delay is three seconds, 3000 ms, and each call posts a new task.
		handler.postDelayed(new BannerShowTask(this), Duration.standardSeconds(3).getMillis());
	}

	public void dismiss() {
		if (container != null) {
			container.removeView(bannerView);
			// Turning the preference off makes every later BannerShowTask return before showing
			// anything.
			AppPreferences.setVbusShowDisconnectedNotification(context, false);
		}
	}
}
