/*
 * Simulator phase for power on. start sets and logs its duration, then fixes speed at 0 and RPM at
 * 1500 while the vehicle is not moving.
 */
package com.solnonia.vtlib.vbus.util;

import android.util.Log;

import java.util.concurrent.TimeUnit;

class PowerOnAction extends TimedAction {
    final RandomVbusSimulator simulator;

    public PowerOnAction(RandomVbusSimulator owner, ValueSupplier<Double> duration, TimeUnit unit) {
        super(owner, duration, unit);
        this.simulator = owner;
    }

    @Override
    public void start() {
        super.start();
        Log.i("RandomVbus", "PowerOnAction: " + getDuration().toString());
        simulator.vehicleSpeedKm = new ConstantSupplier<>(0.0);
        simulator.engRpm = new ConstantSupplier<>(1500.0);
    }
}
