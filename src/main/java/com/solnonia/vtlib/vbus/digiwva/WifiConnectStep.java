package com.solnonia.vtlib.vbus.digiwva;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.solnonia.vtlib.util.VtUtils;

/**
 * Connects the phone to the Wi-Fi network named in the QR payload. It reuses a saved configuration
 * that matches the quoted SSID, or else adds a WPA/WPA2 pre-shared-key network built from the
 * payload's password. waitForWifi then switches to that network and starts a WifiWaitThread, which
 * polls isConnectedTo and calls proceed once the phone is connected. Failing to add the network or
 * to start reconnecting reports a recoverable error, so "Try Again" reruns the whole chain.
 */
public class WifiConnectStep extends ConfigStep {

    final WvaConfigurator configurator11;

    public WifiConnectStep(WvaConfigurator configurator, WvaConfigurator controller) {
        super(configurator, controller);
        configurator11 = configurator;
    }

    @Override
    protected void execute() {
        // Check for/create WifiConfiguration for the WVA's WiFi network.
        WifiManager manager = (WifiManager) configurator11.context.getSystemService(Context.WIFI_SERVICE);
        // WifiConfiguration stores SSIDs in double quotes, so the lookup and the new entry both
        // use the quoted form.
        String ssid = '"' + configurator11.wifiProps.getSsid() + '"';
        WifiConfiguration existingWifiConfig = VtUtils.findWifiConfigBySsid(configurator11.context, ssid);
        if (existingWifiConfig != null) {
            waitForWifi(manager, existingWifiConfig.networkId);
        } else {
            WifiConfiguration newWifiConfig = new WifiConfiguration();
            newWifiConfig.SSID = ssid;
            // Quoting the key marks it as a passphrase, not a hex key.
            newWifiConfig.preSharedKey = '"' + configurator11.wifiProps.getPassword() + '"';

            // The network starts disabled; enableNetwork in waitForWifi turns it on.
            newWifiConfig.status = WifiConfiguration.Status.DISABLED;
            newWifiConfig.priority = 40;

            // RSN and WPA together, along with both ciphers, accept either WPA2 or WPA access
            // points for the same passphrase.
            newWifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            newWifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

            newWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

            newWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            newWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

            newWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            newWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            newWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            newWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

            int newNetworkId = manager.addNetwork(newWifiConfig);
            // addNetwork returns -1 when the system refuses the configuration.
            if (newNetworkId == -1) {
                configurator11.listener.onConfigError(
                        new ConfigException("Unable to add network for device.", true)
                );
            } else {
                waitForWifi(manager, newNetworkId);
            }
        }
    }

    /**
     * The order matters: disconnect, enableNetwork with disableOthers set to true so the phone
     * cannot roam back to another saved network, saveConfiguration, then reconnect. A false return
     * from reconnect means no attempt started, so no thread is spawned.
     */
    private void waitForWifi(WifiManager manager, int networkId) {
        configurator11.listener.onProgress("Waiting for WiFi to become available");
        manager.disconnect();
        manager.enableNetwork(networkId, true);
        manager.saveConfiguration();
        boolean isConnecting = manager.reconnect();
        if (isConnecting) {
            Thread wifiWaiter = new WifiWaitThread(this, manager);
            wifiWaiter.start();
        } else {
            configurator11.listener.onConfigError(
                    new ConfigException("Could not connect to WiFi network with SSID " +
                            configurator11.wifiProps.getSsid(), true)
            );
        }
    }

    /**
     * Reports true only when the Wi-Fi network info says it is connected and the current SSID
     * contains the unquoted name. getSSID returns the quoted form, so "\"wva-ABC\"" matches
     * "wva-ABC". A missing ConnectivityManager or a missing network info object counts as not
     * connected.
     */
    final boolean isConnectedTo(Context context, WifiManager manager, String ssid) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
        Log.d(WvaConfigurator.TAG, "NETWORK:" + wifiNetwork);
        WifiInfo connectedInfo = wifiNetwork != null && wifiNetwork.isConnected() ?
                manager.getConnectionInfo() : null;
        return connectedInfo != null && connectedInfo.getSSID() != null &&
                connectedInfo.getSSID().contains(ssid);
    }

}
