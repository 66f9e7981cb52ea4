/*
 * Takes the device ID from the scanned SSID. It requires the SSID to contain "wva-" and then drops
 * its first four characters; for example, "wva-ABC" gives "ABC". The check is contains, not a
 * prefix test, so the cut is always the first four characters wherever the marker appears.
 */
package com.solnonia.vtlib.vbus.digiwva;

public class QrMacStep extends ConfigStep {

    final WvaConfigurator configurator10;

    public QrMacStep(WvaConfigurator configurator, WvaConfigurator controller) {
        super(configurator, controller);
        configurator10 = configurator;
    }

    @Override
    protected void execute() {
        if (configurator10.wifiProps.getSsid() != null && configurator10.wifiProps.getSsid().contains("wva-")) {
            configurator10.deviceId = configurator10.wifiProps.getSsid().substring(4);
            proceed();
        } else {
            // Non-recoverable, because retrying cannot change the scanned text; the activity
            // offers a rescan instead.
            configurator10.listener.onConfigError(
                    new ConfigException("The QR code is missing the MAC address", false)
            );
        }
    }

}
