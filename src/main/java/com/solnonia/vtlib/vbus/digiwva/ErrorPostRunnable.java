package com.solnonia.vtlib.vbus.digiwva;

/**
 * Delivers an error from WifiWaitThread. The handler runs it on the main thread, so listeners and
 * views receive the error there.
 */
class ErrorPostRunnable implements Runnable {

    final WifiWaitThread waiter;
    final ConfigException error;

    ErrorPostRunnable(WifiWaitThread waiter, ConfigException error) {
        this.waiter = waiter;
        this.error = error;
    }

    @Override
    public void run() {
        waiter.step.configurator11.listener.onConfigError(error);
    }
}
