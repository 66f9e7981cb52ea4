/*
 * Shows the device's latest position fix and a reverse-geocoded address. While resumed, the
 * fragment sends VtService an overrideTrackingServiceOn extra set to true and listens for fixes
 * from TrackingService; onPause undoes both. Each fix is stored, geocoded when it carries a
 * location, and drawn by updateDisplay into eight labels found in onCreateView. The instance is
 * retained, so the last fix and address survive recreation and are redrawn on resume.
 */
package com.solnonia.hvat.location;

import android.app.Fragment;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnonia.hvat.message.main.MessageHelper;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.services.VtService;
import com.solnonia.vtlib.tracking.FixListener;
import com.solnonia.vtlib.tracking.LocationResult;
import com.solnonia.vtlib.tracking.PositionFix;
import com.solnonia.vtlib.tracking.TrackingService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * A simple fragment to display geolocation info.
 */
public class LocationFragment extends Fragment implements FixListener {

    private Geocoder geocoder;
    /**
     * Last address found; kept when a fix has no location, and set to null when geocoding finds
     * nothing or fails.
     */
    private Address address;

    private TextView gpsStatusLabel;
    private TextView longitudeLabel;
    private TextView latitudeLabel;
    private TextView timeLabel;
    private TextView accuracyLabel;
    private TextView speedLabel;
    private TextView altitudeLabel;
    private TextView addressLabel;

    /**
     * Most recent fix from TrackingService; null until the first one arrives.
     */
    private PositionFix syncState;

    public static LocationFragment newInstance() {

        Bundle bundle = new Bundle();

        LocationFragment fragment = new LocationFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Retaining the instance keeps syncState and address across activity recreation, while the
        // labels and geocoder are rebuilt each time this runs.
        super.setRetainInstance(true);

        View layoutView = inflater.inflate(LayoutIds.location_fragment, container, false);

        gpsStatusLabel = (TextView)layoutView.findViewById(ViewIds.target_label_gps_status);
        longitudeLabel = (TextView)layoutView.findViewById(ViewIds.target_label_longitude);
        latitudeLabel = (TextView)layoutView.findViewById(ViewIds.target_label_latitude);
        timeLabel = (TextView)layoutView.findViewById(ViewIds.target_label_time);
        accuracyLabel = (TextView)layoutView.findViewById(ViewIds.target_label_accuracy);
        speedLabel = (TextView)layoutView.findViewById(ViewIds.target_label_speed);
        altitudeLabel = (TextView)layoutView.findViewById(ViewIds.target_label_altitude);
        addressLabel = (TextView)layoutView.findViewById(ViewIds.target_label_address);

        geocoder = new Geocoder(getActivity(), Locale.getDefault());

        return layoutView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume sends this start request with the override set to true; onPause sends the
        // same request with false.
        Intent intent = new Intent(getActivity(), VtService.class)
                .putExtra("overrideTrackingServiceOn", true);

        getActivity().startService(intent);

        // Redraws a fix kept from before a pause or recreation into the new labels; skipped before
        // the first fix because updateDisplay reads syncState without a null check.
        if (syncState != null) {
            updateDisplay();
        }

        // Fixes reach onFix only while the fragment is visible.
        TrackingService.addFixListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The listener is removed before the override is turned off, so no fix reaches this
        // fragment once it is paused.
        TrackingService.removeFixListener(this);

        Intent intent = new Intent(getActivity(), VtService.class)
                .putExtra("overrideTrackingServiceOn", false);

        getActivity().startService(intent);
    }

    private void updateDisplay() {
        LocationResult locationResult = syncState.getStatus();
        Location lastFix = syncState.getLocation();

        // Statuses other than these three leave the label as it was.
        if (locationResult == LocationResult.FirstTime) {
            gpsStatusLabel.setText("FirstTime");
        } else if (locationResult == LocationResult.Timeout) {
            gpsStatusLabel.setText("TimeOut");
        } else if (locationResult == LocationResult.PositionFound) {
            gpsStatusLabel.setText("PositionFound");
        }

        // With no location every numeric label shows <Unknown>; the address line below is still
        // drawn from the stored address.
        if (lastFix == null) {
            longitudeLabel.setText("<Unknown>");
            latitudeLabel.setText("<Unknown>");
            timeLabel.setText("<Unknown>");
            accuracyLabel.setText("<Unknown>");
            speedLabel.setText("<Unknown>");
            altitudeLabel.setText("<Unknown>");
        } else {
            // Coordinates use six decimals, e.g. 12.3456789 shows as 12.345679.
            longitudeLabel.setText(String.format("%.6f", lastFix.getLongitude()));
            latitudeLabel.setText(String.format("%.6f", lastFix.getLatitude()));
            // Fix time is in epoch milliseconds and is shown as a Joda DateTime string in the
            // default time zone.
            timeLabel.setText(new DateTime(lastFix.getTime()).toString());
            accuracyLabel.setText(String.format("%.0f m", lastFix.getAccuracy()));
            // Speed is in metres per second; times 2.23694 gives miles per hour, so 10 m/s shows
            // as 22 mph.
            speedLabel.setText(String.format("%.0f mph", lastFix.getSpeed() * 2.23694));
            altitudeLabel.setText(String.format("%.0f m", lastFix.getAltitude()));
        }

        addressLabel.setText(MessageHelper.formatAddress(address));
    }

    @Override
    public void onFix(PositionFix syncState) {
        this.syncState = syncState;

        // The address is looked up only for fixes with a location; otherwise the previous one is
        // kept.
        if (syncState != null && syncState.getLocation() != null) {
            address = findAddress(syncState.getLocation().getLatitude(), syncState.getLocation().getLongitude());
        }

        updateDisplay();
    }

    /**
     * Reverse-geocodes to at most one result and returns it; returns null when the geocoder gives
     * no list or an empty list, or throws IOException, which is logged.
     */
    private Address findAddress(double latitude, double longitude) {
        Address result = null;

        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && addresses.size() > 0) {
                result = addresses.get(0);
            }
        } catch (IOException ex) {
            Log.e(getClass().getSimpleName(), ex.getLocalizedMessage());
            ex.printStackTrace();
        }

        return result;
    }

}
