package com.solnonia.vtlib.sensor;

/**
 * Receives the linear acceleration of each accelerometer sample, in m/s² with gravity removed.
 */
interface AccelerationListener {

    void onAcceleration(float x, float y, float z);
}
