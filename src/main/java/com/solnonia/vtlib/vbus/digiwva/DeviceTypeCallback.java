package com.solnonia.vtlib.vbus.digiwva;

import com.b.a.a.aa;

/**
 * Handles the device-type answer for DeviceCheckStep. Any error and any negative answer both
 * become recoverable errors, so the dialog offers "Try Again". Only a true answer posts the
 * advance to the next step.
 */
class DeviceTypeCallback extends aa<Boolean> {

    final DeviceCheckStep step;

    DeviceTypeCallback(DeviceCheckStep step) {
        super();
        this.step = step;
    }

    @Override
    public void a(Throwable error, Boolean isWva) {
        if (error != null) {
            step.configurator9.listener.onConfigError(
                    new ConfigException("An error occurred while checking the device type.", true)
            );
        } else if (isWva) {
            step.proceed();
        } else {
            step.configurator9.listener.onConfigError(
                    new ConfigException("Unable connect to WVA device.", true)
            );
        }
    }
}
