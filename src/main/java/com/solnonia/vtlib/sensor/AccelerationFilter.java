package com.solnonia.vtlib.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Iterator;

/**
 * Splits raw accelerometer samples into a slowly tracked gravity estimate and the remaining linear
 * acceleration. Only the linear part is passed to listeners.
 */
class AccelerationFilter implements SensorEventListener {

    final double alpha;
    final GForceMonitor monitor;
    private double[] gravity;
    private double[] linearAccel;

    AccelerationFilter(GForceMonitor gForceMonitor) {
        this.monitor = gForceMonitor;
        // The gravity estimate starts at zero, so early samples report most of gravity as motion.
        // With a steady 9.81 on z, the first sample gives 7.85, and after 10 samples about 1.05
        // (9.81 × 0.8^10) is still left.
        this.gravity = new double[3];
        this.linearAccel = new double[3];

        // This value can be adjusted so the sensor responds quicker or slower to changes over time.
        // Value must be from 0 to 1.
        // Default factor
        this.alpha = 0.8;
    }

    public void onSensorChanged(SensorEvent event)
    {
        Sensor mySensor = event.sensor;

        // Other sensor types are ignored.
        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Isolate the force of gravity with the low-pass filter.
            gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

            // Remove the gravity contribution with the high-pass filter.
            linearAccel[0] = event.values[0] - gravity[0];
            linearAccel[1] = event.values[1] - gravity[1];
            linearAccel[2] = event.values[2] - gravity[2];

            // Iterates a snapshot, so listeners added or removed during this pass take effect on
            // the next event.
            Iterator iterator = monitor.listeners.iterator();

            while(iterator.hasNext()) {
                AccelerationListener listener = (AccelerationListener)iterator.next();
                listener.onAcceleration((float)linearAccel[0], (float)linearAccel[1], (float)linearAccel[2]);
            }

        }

    }

    public void onAccuracyChanged(Sensor sensor, int i) {
	}
}
