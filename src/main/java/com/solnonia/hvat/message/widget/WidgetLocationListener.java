package com.solnonia.hvat.message.widget;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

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
		MessageWidget.address = null;

		try {
			Geocoder geocoder = new Geocoder(widget.context, Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

			if (addresses != null && addresses.size() > 0) {
				MessageWidget.address = addresses.get(0);
			}
		} catch (IOException ex) {
			Log.e(getClass().getSimpleName(), String.valueOf(ex.getLocalizedMessage()));
		}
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
