/*
 * Process-wide manager for a Wi-Fi Direct link that owns the p2p channel, a broadcast receiver and
 * a listener set. The receiver and the action callbacks move state through DISCONNECTED,
 * PENDING_CONNECT and CONNECTED and call the notify methods. Discovery feeds peer lists back
 * through PeerListCallback, which reconnects to the MAC address saved in preferences. The handler
 * and the channel use the main looper, so these callbacks run on the main thread.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solnonia.vtlib.preferences.AppPreferences;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class WifiDirectManager {

	static final String TAG = WifiDirectManager.class.getSimpleName();

	/**
	 * volatile makes the double-checked lazy creation in getInstance publish a fully built object.
	 */
	private static volatile WifiDirectManager instance;

	/**
	 * Iteration works on a snapshot, so a listener may add or remove listeners during a notify
	 * loop; adding the same listener twice has no effect.
	 */
	private final CopyOnWriteArraySet<WifiDirectListener> listeners = new CopyOnWriteArraySet<>();

	/**
	 * Application context, so the singleton does not keep an activity alive.
	 */
	Context context;

	WifiP2pManager p2pManager;
	WifiP2pManager.Channel channel;

	ConnectionState state = ConnectionState.DISCONNECTED;

	WifiP2pDevice thisDevice;

	private BroadcastReceiver receiver;
	private boolean receiverRegistered;

	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One shared instance, so DiscoverPeersListener can post and remove the same retry.
	 */
	final Runnable discoverRunnable = new DiscoverRetryRunnable(this);
	private WifiP2pManager.ChannelListener channelListener = new ChannelRecoveryListener(this);

	WifiP2pManager.PeerListListener peerListListener = new PeerListCallback(this);

	private WifiDirectManager(Context context) {
		this.context = context.getApplicationContext();

		receiver = new WifiP2pReceiver(this);
		p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
		// The channel is created before the receiver is registered, because the receiver's
		// handling uses it.
		initializeChannel();

		// register receiver
		if (AppPreferences.isVbusDeviceEnabled(context)) {
			// When the preference is off, no p2p broadcasts are received, so nothing drives
			// discovery or reconnection.
			registerReceiver();
		}
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever they pass.
	 */
	public static WifiDirectManager getInstance(Context context) {
		if (instance == null) {
			synchronized (WifiDirectManager.class) {
				if (instance == null) {
					instance = new WifiDirectManager(context);
				}
			}
		}

		return instance;
	}

	final void initializeChannel() {
		Log.i(TAG, "initializeChannel");
		// Replaces the channel; ChannelRetryRunnable calls this again after the channel is lost.
		channel = p2pManager.initialize(context, Looper.getMainLooper(), channelListener);
	}

	public void addListener(WifiDirectListener listener) {
		listeners.add(listener);
	}

	public void removeListener(WifiDirectListener listener) {
		listeners.remove(listener);
	}

	private void registerReceiver() {
		// setup intent filters
		final IntentFilter intentFilters = new IntentFilter();
		intentFilters.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilters.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilters.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilters.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

		context.registerReceiver(receiver, intentFilters);
		receiverRegistered = true;
	}

	private void unregisterReceiver() {
		// The flag prevents a second unregister, which Android rejects with an exception.
		if (receiverRegistered) {
			receiverRegistered = false;
			context.unregisterReceiver(receiver);

			if (state == ConnectionState.CONNECTED) {
				// Listeners hear of the disconnect before the state is reset.
				notifyDisconnected();
				state = ConnectionState.DISCONNECTED;
			} else if (state == ConnectionState.PENDING_CONNECT) {
				// The state goes to DISCONNECTED only when CancelConnectListener reports success.
				cancelConnection();
			}
		}
	}

	public void dispose() {
		Log.i(TAG, "Disposing of " + TAG);
		unregisterReceiver();
		listeners.clear();
		// Clearing the instance makes the next getInstance build a new manager with a new receiver
		// registration.
		instance = null;
	}

	public void discoverPeers() {
		Log.i(TAG, "discoverPeers");

		// A new listener is made per call; retries after failure go through discoverRunnable.
		p2pManager.discoverPeers(channel, new DiscoverPeersListener(this));
	}

	public void connectToDevice(WifiP2pDevice device, String pin) {
		Log.i(TAG, "connectToDevice");
		// connect if we are not already connected
		if (state != ConnectionState.CONNECTED) {
			// PENDING_CONNECT does not block a new call, so a second request is sent while one is
			// pending.
			state = ConnectionState.PENDING_CONNECT;

			WifiP2pConfig config = new WifiP2pConfig();
			config.deviceAddress = device.deviceAddress;
			// Uses push-button setup when the peer supports it; otherwise keypad mode with the
			// supplied PIN.
			if (device.wpsPbcSupported()) {
				config.wps.setup = WpsInfo.PBC;
			} else {
				config.wps.setup = WpsInfo.KEYPAD;
				config.wps.pin = pin;
			}

			p2pManager.connect(channel, config, new ConnectListener(this, device));
		}
	}

	public void cancelConnection() {
		Log.i(TAG, "cancelConnectionRequest");

		p2pManager.cancelConnect(channel, new CancelConnectListener(this));
	}

	public void disconnectFromDevice() {
		Log.i(TAG, "disconnectFromDevice");
		p2pManager.removeGroup(channel, new DisconnectListener(this));
	}

	void connectToSavedDevice(WifiP2pDeviceList peers) {
		// Runs only while DISCONNECTED, so a pending or live connection is not restarted by every
		// peer update.
		if (state == ConnectionState.DISCONNECTED) {
			String desiredMacAddress = AppPreferences.getWifiDirectMacAddress(context);
			String pin = AppPreferences.getWifiDirectPinDigits(context);
			for (WifiP2pDevice peer : peers.getDeviceList()) {
				// The MAC is compared ignoring case and the first match wins; a null saved address
				// matches no peer.
				if (peer.deviceAddress.equalsIgnoreCase(desiredMacAddress)) {
					connectToDevice(peer, pin);
					break;
				}
			}
		}
	}

	public WifiP2pDevice getThisDevice() {
		return thisDevice;
	}

	public static String statusToString(WifiP2pDevice w) {
		String hrStatus;

		// Status codes not listed here map to "Unknown".
		switch (w.status) {
		case WifiP2pDevice.AVAILABLE:
			hrStatus = "Available";
			break;
		case WifiP2pDevice.CONNECTED:
			hrStatus = "Connected";
			break;
		case WifiP2pDevice.FAILED:
			hrStatus = "Failed";
			break;
		case WifiP2pDevice.INVITED:
			hrStatus = "Invited";
			break;
		case WifiP2pDevice.UNAVAILABLE:
			hrStatus = "Unavailable";
			break;
		default:
			hrStatus = "Unknown";
		}

		return hrStatus;
	}

	void notifyGroupOwnerAddress(InetAddress hostAddress) {
		// Called from the receiver on connect with the group owner's IP address.
		for (WifiDirectListener listener : listeners) {
			listener.onGroupOwnerAddress(hostAddress);
		}
	}

	final void notifyDisconnected() {
		for (WifiDirectListener listener : listeners) {
			listener.onDisconnected();
		}
	}

	void notifyPeersChanged(List<WifiP2pDevice> peers) {
		for (WifiDirectListener listener : listeners) {
			listener.onPeersChanged(peers);
		}
	}

	final void notifyThisDeviceChanged() {
		for (WifiDirectListener listener : listeners) {
			listener.onThisDeviceChanged(thisDevice);
		}
	}
}
