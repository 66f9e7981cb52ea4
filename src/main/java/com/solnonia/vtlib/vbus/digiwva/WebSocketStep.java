/*
 * Sends {"enable":"on","port":5000} to the "ws_events" endpoint and reports the progress text
 * "Configuring events." as it runs. A JSONException is only logged, and the object built so far is
 * still returned and sent.
 */
package com.solnonia.vtlib.vbus.digiwva;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketStep extends JsonConfigStep {

    final WvaConfigurator configurator6;

    public WebSocketStep(WvaConfigurator configurator, WvaConfigurator controller) {
        super(configurator, controller);
        configurator6 = configurator;
    }

    @Override
    public JSONObject buildConfig() {
        configurator6.listener.onProgress("Configuring events.");
        JSONObject config = new JSONObject();
        try {
            config.put("enable", "on").put("port", 5000);
        } catch (JSONException e) {
            Log.e(WvaConfigurator.TAG, "Error creating JSONObject");
        }
        return config;
    }

    @Override
    public String endpoint() {
        return "ws_events";
    }

}
