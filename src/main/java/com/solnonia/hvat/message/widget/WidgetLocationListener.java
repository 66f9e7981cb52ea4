package com.solnonia.hvat.message.widget;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.solnonia.hvat.message.main.MessageHelper;

/**
 * Keeps the widget's location and address at the latest GPS fix, for the message its button sends.
 * A failed or empty reverse geocode leaves the address null.
 */
class WidgetLocationListener implements LocationListener {

	private MessageWidget widget;

	WidgetLocationListener(MessageWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onLocationChanged(Location location) {
		MessageWidget.location = location;
		MessageWidget.address = MessageHelper.findAddress(widget.context, location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
