package com.solnonia.vtlib.vbus;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's Wi-Fi Direct service where Robolectric's shadow has no answer: peer discovery always
 * starts, the peer list is the devices in range ({@link #peers}), a pending invitation can be
 * cancelled. Answers come on the main looper, as on the channel the app opened there.
 */
@Implements(WifiP2pManager.class)
public class HostWifiP2pManager extends ShadowWifiP2pManager {

    /** Devices in range of the phone. */
    static final List<WifiP2pDevice> peers = new ArrayList<>();

    private static final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        main.post(listener::onSuccess);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        WifiP2pDeviceList list = new WifiP2pDeviceList(new ArrayList<>(peers));
        main.post(() -> listener.onPeersAvailable(list));
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        main.post(listener::onSuccess);
    }
}
