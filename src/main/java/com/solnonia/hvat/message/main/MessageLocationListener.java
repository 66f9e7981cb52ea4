package com.solnonia.hvat.message.main;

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
 * Keeps the fragment's location and address at the latest GPS fix and shows both. A failed or
 * empty reverse geocode leaves the address null.
 */
class MessageLocationListener implements LocationListener {

    private MessageFragment fragment;

    MessageLocationListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationChanged(Location location) {
        fragment.location = location;
        fragment.address = null;

        try {
            Geocoder geocoder = new Geocoder(fragment.getActivity(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            if (addresses != null && addresses.size() > 0) {
                fragment.address = addresses.get(0);
            }
        } catch (IOException ex) {
            Log.e(getClass().getSimpleName(), String.valueOf(ex.getLocalizedMessage()));
        }

        fragment.lonLatView.setText(MessageHelper.formatLocation(fragment.location));
        fragment.addressView.setText(MessageHelper.formatAddress(fragment.address));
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
