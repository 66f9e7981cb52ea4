/*
 * Converts each filtered vector to its magnitude in standard gravity and keeps the largest in
 * maxG; for example, (0, 0, 9.80665) gives 1.0.
 */
package com.solnonia.vtlib.sensor;

class MonitorAccelListener implements AccelerationListener {

    final GForceMonitor monitor;

    MonitorAccelListener(GForceMonitor gForceMonitor) {
        this.monitor = gForceMonitor;
    }

    public void onAcceleration(float x, float y, float z) {
        float g = (float)Math.sqrt((double)(x * x + y * y + z * z)) / 9.80665F;
        this.monitor.maxG = Math.max(g, this.monitor.maxG);
    }
}
