/*
 * Sends the last setup body, to the "wireless/wlan0" endpoint. It puts the interface into "direct"
 * mode and uses the name the user typed as the SSID.
 */
package com.solnonia.vtlib.vbus.digiwva;

import android.util.Log;

import com.solnonia.vtlib.vbus.wifidirect.WpsMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class WirelessStep extends JsonConfigStep {

    final WvaConfigurator configurator8;

    public WirelessStep(WvaConfigurator configurator, WvaConfigurator controller) {
        super(configurator, controller);
        configurator8 = configurator;
    }

    @Override
    public JSONObject buildConfig() {
        configurator8.listener.onProgress("Configuring wireless.");
        JSONObject config = new JSONObject();
        try {
            config.put("mode", "direct").put("ssid", configurator8.deviceName);
            // Only PUSH_BUTTON_MODE sends "pbc" with no PIN. Every other mode sends "pin" together
            // with the PIN from the form, which ConfigureClickListener requires to be non-empty in
            // PIN mode.
            if (configurator8.pairingMode == WpsMethod.PUSH_BUTTON_MODE) {
                config.put("wps_method", "pbc");
            } else {
                config.put("wps_method", "pin").put("wps_pin", configurator8.pin);
            }
        } catch (JSONException e) {
            Log.e(WvaConfigurator.TAG, "Error creating JSONObject");
        }
        return config;
    }

    @Override
    public String endpoint() {
        return "wireless/wlan0";
    }

}
