package com.solnonia.drivertraq.codec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * A background task that when executed uses the Android {@link Geocoder} to
 * convert the last known location to the closest city and state found.
 */
class LocationAddressTask extends AsyncTask<Void, Void, LocationAddress> {

    final ReverseGeocodeFragment fragment;
    private Context context;

    /**
     * @param fragment The fragment whose target receives the result
     * @param context  Any {@link android.content.Context}, used for GPS
     */
    public LocationAddressTask(ReverseGeocodeFragment fragment, Context context) {
        this.fragment = fragment;
        // Holds the application context so the task keeps no reference to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected LocationAddress doInBackground(Void... params) {

        // An empty address and NaN coordinates are what gets delivered when no location is known.
        String address = "";
        double latitude = Double.NaN;
        double longitude = Double.NaN;

        //Get the location manager
        LocationManager locationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // true limits the choice to enabled providers; the result is null when none qualifies.
        String bestProvider = locationManager.getBestProvider(criteria, true);

        Location location = bestProvider != null
                ? locationManager.getLastKnownLocation(bestProvider)
                : null;

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        if (location != null) {
            try {
                // Coordinates are set before geocoding, so an I/O failure still delivers them with
                // an empty address.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // Create a list to contain the result address
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                // If the reverse geocode returned an address
                if (addresses != null && addresses.size() > 0) {
                    // Get the first address
                    Address addr = addresses.get(0);
                    String locality = addr.getLocality();
                    String adminArea = addr.getAdminArea();
                    address = locality != null && adminArea != null ? locality + ", " + adminArea
                            : locality != null ? locality : adminArea != null ? adminArea : "";
                }
            } catch (IOException ioException) {
                // Catch network or other I/O problems
                Log.e("DriverStatusUtil", ioException.getLocalizedMessage());
                ioException.printStackTrace();
            }
        }
        return new LocationAddress(address, latitude, longitude);
    }

    @Override
    protected void onPostExecute(LocationAddress streetAddress) {
        deliverResult(streetAddress);
    }

    protected void deliverResult(LocationAddress streetAddress) {
        super.onPostExecute(streetAddress);
        // Nothing is delivered without a target fragment. Otherwise the target gets RESULT_OK and
        // the target request code, even when the lookup found nothing.
        if (fragment.getTargetFragment() != null) {
            Intent data = new Intent();
            data.putExtra("EXTRA_ADDRESS", streetAddress.getAddress());
            data.putExtra("EXTRA_LATITUDE", streetAddress.getLatitude());
            data.putExtra("EXTRA_LONGITUDE", streetAddress.getLongitude());
            fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(),
                    Activity.RESULT_OK, data);
        }
    }

}
