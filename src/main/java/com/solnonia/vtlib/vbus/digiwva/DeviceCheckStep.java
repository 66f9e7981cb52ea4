/*
 * Builds the shared client with the device's address (the string wva_device_address) and a fixed
 * login and stores it on the configurator, so the later JSON steps reuse it. It then hands a
 * DeviceTypeCallback to the client; the step proceeds only when that callback reports a WVA device.
 */
package com.solnonia.vtlib.vbus.digiwva;

import com.solnonia.vtlib.R;

public class DeviceCheckStep extends ConfigStep {

    final WvaConfigurator configurator9;

    public DeviceCheckStep(WvaConfigurator configurator, WvaConfigurator controller) {
        super(configurator, controller);
        configurator9 = configurator;
    }

    @Override
    protected void execute() {
        String ipAddress = configurator9.context.getString(R.string.wva_device_address);
        String username = "admin";
        String password = "admin";
        configurator9.client = new com.b.a.a_2(ipAddress);
        configurator9.client.a(username, password).a(true);
        configurator9.listener.onProgress("Checking device type.");
        configurator9.client.a(new DeviceTypeCallback(this));
    }

}
