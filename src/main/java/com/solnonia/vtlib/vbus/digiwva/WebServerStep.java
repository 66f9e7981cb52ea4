/*
 * Sends {"enable":"on","port":80} to the "http" endpoint and reports the progress text
 * "Configuring web server." as it runs. A JSONException is only logged, and the object built so
 * far is still returned and sent.
 */
package com.solnonia.vtlib.vbus.digiwva;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServerStep extends JsonConfigStep {

    final WvaConfigurator configurator7;

    public WebServerStep(WvaConfigurator configurator, WvaConfigurator controller) {
        super(configurator, controller);
        configurator7 = configurator;
    }

    @Override
    public JSONObject buildConfig() {
        configurator7.listener.onProgress("Configuring web server.");
        JSONObject config = new JSONObject();
        try {
            config.put("enable", "on").put("port", 80);
        } catch (JSONException e) {
            Log.e(WvaConfigurator.TAG, "Error creating JSONObject");
        }
        return config;
    }

    @Override
    public String endpoint() {
        return "http";
    }

}
