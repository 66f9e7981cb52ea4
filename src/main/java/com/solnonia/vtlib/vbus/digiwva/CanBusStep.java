/*
 * Sends the JSON body {"enable":"on","rate":250000} to the "canbus/1" endpoint through
 * JsonConfigStep. It reports progress first, and any JSONException is only logged, so a partly
 * built object would still be sent.
 */
package com.solnonia.vtlib.vbus.digiwva;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CanBusStep extends JsonConfigStep {

    final WvaConfigurator configurator3;

    public CanBusStep(WvaConfigurator configurator, WvaConfigurator controller) {
        super(configurator, controller);
        configurator3 = configurator;
    }

    @Override
    public JSONObject buildConfig() {
        configurator3.listener.onProgress("Configuring can bus.");
        JSONObject config = new JSONObject();
        try {
            config.put("enable", "on").put("rate", 250000);
        } catch (JSONException e) {
            Log.e(WvaConfigurator.TAG, "Error creating JSONObject");
        }
        return config;
    }

    @Override
    public String endpoint() {
        return "canbus/1";
    }

}
