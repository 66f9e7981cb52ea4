package com.solnonia.hvat.message.main;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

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
        fragment.address = MessageHelper.findAddress(fragment.getActivity(), location);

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
