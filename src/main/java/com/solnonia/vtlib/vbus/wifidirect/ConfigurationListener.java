/*
 * Implemented by the hosting activity to choose between QR scan and manual setup.
 */
package com.solnonia.vtlib.vbus.wifidirect;

public interface ConfigurationListener {
    void onScanRequested();
    void onManualRequested();
}
