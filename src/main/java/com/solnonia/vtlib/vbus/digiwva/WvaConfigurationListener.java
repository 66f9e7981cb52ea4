package com.solnonia.vtlib.vbus.digiwva;

/**
 * Receives progress text, the final MAC and PIN, or an error from the setup; the fragment and the
 * activity both implement it.
 */
public interface WvaConfigurationListener {

    void onProgress(String message);

    void onComplete(String mac, String pin);

    void onConfigError(ConfigException e);

}
