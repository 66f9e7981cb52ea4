/*
 * Tracks the peak acceleration magnitude, in g, seen while registered. register resets maxG,
 * attaches an AccelerationFilter to the first accelerometer at game rate, and adds a
 * MonitorAccelListener to listeners. The filter removes gravity from each reading and passes the
 * result to every listener; the monitor listener raises maxG. unregister removes that listener and
 * detaches the filter once the set is empty, and getSummary reports maxG to two decimals.
 */
package com.solnonia.vtlib.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class GForceMonitor {

    private static boolean registered = false;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;
    private AccelerationListener accelListener;
    /**
     * Copy-on-write, so the filter iterates over a snapshot while listeners are added or removed.
     */
    final CopyOnWriteArraySet<AccelerationListener> listeners = new CopyOnWriteArraySet();
    float maxG;

    public GForceMonitor(Context context) {
        sensorListener = new AccelerationFilter(this);
        accelListener = new MonitorAccelListener(this);
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void unregister() {
        listeners.remove(accelListener);

        if (listeners.size() == 0) {
            registered = false;
            try {
                sensorManager.unregisterListener(sensorListener);
            } catch (Exception e) {}
        }
    }

    public void register() {
        maxG = 0;

        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // With no accelerometer nothing is registered and maxG stays at 0.
        if (sensors.size() > 0) {
            Sensor accelSensor = sensors.get(0);
            registered = sensorManager.registerListener(sensorListener,accelSensor, SensorManager.SENSOR_DELAY_GAME);

            listeners.add(accelListener);
        }
    }

    public Map<String,String> getSummary() {
        Map<String,String> summary = new HashMap();

        summary.put("maxG", String.format("%5.2f", maxG));

        return summary;
    }

}
