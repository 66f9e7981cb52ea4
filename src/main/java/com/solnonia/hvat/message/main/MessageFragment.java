/*
 * Main alert screen that shows the last location and address and sends the alert through
 * MessageHelper when the button is pressed. GPS updates run only between onResume and onPause and
 * go to a MessageLocationListener built with this fragment. Each send disables the button and a
 * delayed Handler message enables it again one second later. Location and address survive
 * recreation through the saved state.
 */
package com.solnonia.hvat.message.main;

import android.app.Fragment;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;

public class MessageFragment extends Fragment implements Handler.Callback {
    TextView lonLatView;
    TextView addressView;

    private LocationManager locationManager;

    // Location variables
    Location location = null;
    /**
     * Both stay null until they are set, and the formatters show placeholder text for null.
     */
    Address address;


    private Button configureButton;
    private ImageButton messageButton;

    /**
     * Takes this fragment as its callback, so every delayed message ends up in handleMessage.
     */
    private Handler handler = new Handler(this);


    private LocationListener locationListener;

    public static MessageFragment newInstance() {
        Bundle args = new Bundle();

        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("address", address);
        outState.putParcelable("location", location);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(LayoutIds.message_fragment, container, false);

        // Restores the values written by onSaveInstanceState so the text views can show them right
        // away.
        if (null != savedInstanceState) {
            address = savedInstanceState.getParcelable("address");
            location = savedInstanceState.getParcelable("location");
        }

        lonLatView = (TextView) layoutView.findViewById(ViewIds.message_lon_lat_textview);
        lonLatView.setText(MessageHelper.formatLocation(location));

        addressView = (TextView) layoutView.findViewById(ViewIds.message_address);
        addressView.setText(MessageHelper.formatAddress(address));

        configureButton = (Button) layoutView.findViewById(ViewIds.message_configureButton);
        messageButton = (ImageButton) layoutView.findViewById(ViewIds.message_messageButton);


        setupClickListeners();
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationListener = new MessageLocationListener(this);

        return layoutView;
    }

    private void setupClickListeners() {
        configureButton.setOnClickListener(new OpenConfigureClickListener(this));
        messageButton.setOnClickListener(new SendMessageClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause dropped any pending re-enable message, so without this repost the button would
        // stay disabled after returning.
        if (!messageButton.isEnabled()) {
            handler.sendEmptyMessageDelayed(0, 1000);
        }

        if(PermissionHelper.hasPermission(getActivity(), Permission.Location)) {
            // Asks the GPS provider for updates at least 30000 ms and 20 m apart; without the
            // location permission no updates are requested.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 20, locationListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same check as onResume, so updates are removed only when they could have been
        // requested.
        if(PermissionHelper.hasPermission(getActivity(), Permission.Location)) {
            locationManager.removeUpdates(locationListener);
        }
        // A null token removes every pending message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Every message re-enables the button; the only message posted is the delayed one from
     * sendMessage, posted again in onResume while the button is still disabled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        messageButton.setEnabled(true);
        return true;
    }

    /**
     * Sends first, then locks the button for 1000 ms so quick repeat taps do not send again.
     */
    final void sendMessage() {
        MessageHelper.sendMessage(getActivity(), location, address);
        messageButton.setEnabled(false);
        handler.sendEmptyMessageDelayed(0, 1000);
    }
}
