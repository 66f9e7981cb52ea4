/*
 * Periodic task that runs the charging monitor's check and then reposts the monitor's shared
 * checkRunnable after checkInterval.
 */
package com.solnonia.vtlib.malfunction;

class ChargeCheckRunnable implements Runnable {

    final TabletChargingMonitor monitor;

    ChargeCheckRunnable(TabletChargingMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.runCheck();
        // Clearing first keeps at most one pending post of checkRunnable.
        monitor.handler.removeCallbacks(monitor.checkRunnable);
        monitor.handler.postDelayed(monitor.checkRunnable, TabletChargingMonitor.checkInterval.getMillis());
    }
}
