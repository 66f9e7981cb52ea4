/*
 * Simulator phase for driving. start sets and logs the duration, then gives the simulator random
 * speed (100 to 150) and RPM (1500 to 7000) suppliers that are redrawn on each read.
 */
package com.solnonia.vtlib.vbus.util;

import android.util.Log;

import java.util.concurrent.TimeUnit;

class DrivingAction extends TimedAction {
    final RandomVbusSimulator simulator;

    public DrivingAction(RandomVbusSimulator owner, ValueSupplier<Double> duration, TimeUnit unit) {
        super(owner, duration, unit);
        this.simulator = owner;
    }

    @Override
    public void start() {
        super.start();
        Log.i("RandomVbus", "DrivingAction: " + getDuration().toString());
        simulator.vehicleSpeedKm = new RandomValue(100.0, 150.0);
        simulator.engRpm = new RandomValue(1500.0, 7000.0);
    }
}
