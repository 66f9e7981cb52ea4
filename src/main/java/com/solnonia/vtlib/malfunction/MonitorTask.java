/*
 * Runs one DataTransferMonitor poll, then removes any other queued poll and schedules the next one
 * five minutes out, so only one poll stays queued.
 */
package com.solnonia.vtlib.malfunction;

class MonitorTask implements Runnable {
    final DataTransferMonitor monitor;

    MonitorTask(DataTransferMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.runCheck();
        monitor.handler.removeCallbacks(monitor.pollTask);
        monitor.handler.postDelayed(monitor.pollTask, DataTransferMonitor.pollInterval.getMillis());
    }
}
