package com.solnonia.vtlib.vbus.digiwva;

import android.net.wifi.WifiManager;

/**
 * Polls the connection off the main thread so the waiting never blocks the UI. The do-while loop
 * checks, sleeps one second and counts tries down from 20, so it gives up after 20 checks and
 * about 20 seconds. Success calls proceed, which already posts to the main thread. Timeouts and
 * interruption both send the same recoverable error through the handler.
 */
class WifiWaitThread extends Thread {

    final WifiConnectStep step;
    final WifiManager wifiManager;

    WifiWaitThread(WifiConnectStep step, WifiManager wifiManager) {
        super();
        this.step = step;
        this.wifiManager = wifiManager;
    }

    @Override
    public void run() {
        try {
            int tries = 20;
            do {
                boolean isConnected = step.isConnectedTo(step.configurator11.context,
                        wifiManager, step.configurator11.wifiProps.getSsid());
                if (isConnected) {
                    step.proceed();
                    return;
                }
                Thread.sleep(1000L);
            } while (--tries > 0);
            reportError(new ConfigException("Could not connect to WiFi network with SSID " +
                    step.configurator11.wifiProps.getSsid(), true));
        } catch (InterruptedException e) {
            reportError(new ConfigException("Could not connect to WiFi network with SSID " +
                    step.configurator11.wifiProps.getSsid(), true));
        }
    }

    private void reportError(ConfigException exception) {
        step.configurator11.handler.post(new ErrorPostRunnable(this, exception));
    }
}
