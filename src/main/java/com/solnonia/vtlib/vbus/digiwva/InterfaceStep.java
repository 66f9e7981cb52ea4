package com.solnonia.vtlib.vbus.digiwva;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InterfaceStep extends JsonConfigStep {

    final WvaConfigurator configurator5;

    public InterfaceStep(WvaConfigurator configurator, WvaConfigurator controller) {
        super(configurator, controller);
        configurator5 = configurator;
    }

    @Override
    public JSONObject buildConfig() {
        configurator5.listener.onProgress("Configuring interface.");
        JSONObject config = new JSONObject();
        try {
            config.put("enable", "on")
                    .put("static", "on")
                    .put("dhcp", "off")
                    .put("ip", "192.168.43.1")
                    .put("subnet", "255.255.255.0")
                    .put("gateway", "0.0.0.0");
        } catch (JSONException e) {
            Log.e(WvaConfigurator.TAG, "Error creating JSONObject");
        }
        return config;
    }

    @Override
    public String endpoint() {
        return "interface/wlan0";
    }

}
