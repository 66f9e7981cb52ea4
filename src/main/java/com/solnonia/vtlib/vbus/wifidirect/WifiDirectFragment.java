/*
 * Screen that lists nearby Wi-Fi Direct peers along with this device's own name, address and
 * status. While resumed it is registered with the shared WifiDirectManager, and the manager's
 * callbacks refill the peer list and the header views. Tapping a peer opens a confirmation dialog
 * chosen by the peer's status, and confirming connects, disconnects or cancels through the
 * manager. Discovery runs once on the first resume and again from the button, showing a progress
 * dialog that the next peer update removes.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.ProgressDialogFragment;
import com.solnonia.vtlib.preferences.AppPreferences;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment lists the peers found by {@link WifiDirectManager} and shows the state of this device.<p/>
 * <p/>
 * It registers itself as a {@link WifiDirectListener} while resumed and lets the user connect to,
 * disconnect from or cancel a pending connection to the selected device.
 */
public class WifiDirectFragment extends ListFragment implements View.OnClickListener, WifiDirectListener {

    public static final String TAG = WifiDirectFragment.class.getSimpleName();

    /**
     * Application context taken in onCreateView; DeviceListAdapter inflates its rows with it, so
     * it must be set before the adapter is created.
     */
    Context context;
    WifiDirectManager wifiDirectManager;
    private ArrayAdapter<WifiP2pDevice> deviceAdapter;
    /**
     * Backing list of the adapter; it is only cleared and refilled in place, never replaced, so
     * the adapter keeps seeing the current peers.
     */
    private List<WifiP2pDevice> devices = new ArrayList<>();

    private TextView deviceNameView;
    private TextView statusView;
    private TextView macAddressView;

    /**
     * Starts true so that the first onResume triggers discovery; because the instance is retained,
     * later resumes such as after a rotation skip it.
     */
    private boolean discoverOnResume = true;

    public static WifiDirectFragment newInstance() {
        Bundle args = new Bundle();
        WifiDirectFragment fragment = new WifiDirectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(LayoutIds.fragment_wifi_direct, container, false);
        setRetainInstance(true);

        context = getActivity().getApplicationContext();

        wifiDirectManager = WifiDirectManager.getInstance(context);

        deviceAdapter = new DeviceListAdapter(this, context, devices);
        setListAdapter(deviceAdapter);

        fragmentView.findViewById(ViewIds.wifi_direct_discover_peers_bt).setOnClickListener(this);
        deviceNameView = (TextView) fragmentView.findViewById(ViewIds.wifi_direct_my_device_name);
        // Shows the saved target address whenever that preference is non-null; a device already
        // known to the manager overwrites this text just below.
        if (null != AppPreferences.getWifiDirectMacAddress(getActivity()))
            deviceNameView.setText("Trying to connect to " + AppPreferences.getWifiDirectMacAddress(getActivity()));
        statusView = (TextView) fragmentView.findViewById(ViewIds.wifi_direct_my_device_status);
        macAddressView = (TextView) fragmentView.findViewById(ViewIds.wifi_direct_my_device_mac_address);
        // The manager may already know this device before the listener is registered in onResume,
        // so the header is filled from its cached value.
        if (wifiDirectManager.getThisDevice() != null) onThisDeviceChanged(wifiDirectManager.getThisDevice());
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeListener in onPause, which limits manager callbacks to the period when
        // the fragment is resumed.
        wifiDirectManager.addListener(this);
        if (discoverOnResume) {
            discoverOnResume = false;
            discoverPeers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        wifiDirectManager.removeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.wifi_direct_discover_peers_bt) discoverPeers();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final WifiP2pDevice d = devices.get(position);
        ButtonDialogFragment f;

        switch (d.status) {
            case WifiP2pDevice.AVAILABLE:
                f = ButtonDialogFragment.newInstance("Connect?", "Connect to WVA Device?", null);
                f.setListener(new ConfirmConnectListener(this, d));
                f.show(getActivity().getFragmentManager(), "");
                break;

            case WifiP2pDevice.CONNECTED:
                f = ButtonDialogFragment.newInstance("Disconnect?", "Disconnect from WVA?", null);
                f.setListener(new ConfirmDisconnectListener(this));
                f.show(getActivity().getFragmentManager(), "");
                break;

            case WifiP2pDevice.INVITED:
                f = ButtonDialogFragment.newInstance("Cancel?", "Cancel connection request to WVA?", null);
                f.setListener(new ConfirmCancelConnectListener(this));
                f.show(getActivity().getFragmentManager(), "");
                break;

            // FAILED, UNAVAILABLE and any other status ignore the tap.
            default:
                break;
        }
    }

    @Override
    public void onGroupOwnerAddress(InetAddress ownerAddress) {
    }

    /**
     * A device without WPS push-button support needs a PIN, so the user is asked for one and
     * PinEntryListener saves it and connects; otherwise the manager connects at once with an empty
     * string as the PIN.
     */
    final void connectDevice(WifiP2pDevice d) {
        if (!d.wpsPbcSupported()) {
            PinDialogFragment pinDialogFragment = PinDialogFragment.newInstance();
            pinDialogFragment.setPinCallback(new PinEntryListener(this, d));
            pinDialogFragment.show(getActivity().getFragmentManager(), "");
        } else {
            wifiDirectManager.connectToDevice(d, "");
        }
    }

    @Override
    public void onDisconnected() {

    }

    public void discoverPeers() {
        if (AppPreferences.isDebug(context)) Toast.makeText(context, "Discover Peers", Toast.LENGTH_SHORT).show();
        // The progress dialog is tagged progressDialog so that onPeersChanged can find and remove
        // it when results arrive.
        ProgressDialogFragment.newInstance("Discover Peers", "Finding peers...").show(getFragmentManager(), "progressDialog");
        wifiDirectManager.discoverPeers();
    }

    @Override
    public void onPeersChanged(List<WifiP2pDevice> peers) {
        // Any peer update, including one not started by discoverPeers, dismisses the progress
        // dialog if it is showing.
        Fragment fragment = getFragmentManager().findFragmentByTag("progressDialog");
        if (fragment != null) getFragmentManager().beginTransaction().remove(fragment).commit();
        // Replaces the whole list rather than merging, so peers missing from this update disappear
        // from the screen.
        clearDevices();
        devices.addAll(peers);
        deviceAdapter.notifyDataSetChanged();
    }

    private void clearDevices() {
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onThisDeviceChanged(WifiP2pDevice thisDevice) {
        // Fills the header with this device's name, address and status text; called both by the
        // manager and by onCreateView.
        deviceNameView.setText(thisDevice.deviceName);
        macAddressView.setText(thisDevice.deviceAddress);
        statusView.setText(WifiDirectManager.statusToString(thisDevice));
    }
}
