/*
 * Sends a body to the "dhcpserver/wlan0" endpoint that turns the DHCP server on with a pool
 * running from host 100 to host 150, which is 51 addresses. These addresses share their first
 * three octets with the fixed address InterfaceStep sets. A JSONException is only logged.
 */
package com.solnonia.vtlib.vbus.digiwva;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DhcpStep extends JsonConfigStep {

    final WvaConfigurator configurator4;

    public DhcpStep(WvaConfigurator configurator, WvaConfigurator controller) {
        super(configurator, controller);
        configurator4 = configurator;
    }

    @Override
    public JSONObject buildConfig() {
        configurator4.listener.onProgress("Configuring DHCP.");
        JSONObject config = new JSONObject();
        try {
            config.put("enable", "on")
                    .put("first_ip", "192.168.43.100")
                    .put("last_ip", "192.168.43.150");
        } catch (JSONException e) {
            Log.e(WvaConfigurator.TAG, "Error creating JSONObject");
        }
        return config;
    }

    @Override
    public String endpoint() {
        return "dhcpserver/wlan0";
    }

}
