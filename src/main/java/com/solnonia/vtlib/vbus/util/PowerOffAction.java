/*
 * Simulator phase for power off. start sets and logs its duration, then fixes both speed and RPM
 * at 0 until the simulator moves to the next phase.
 */
package com.solnonia.vtlib.vbus.util;

import android.util.Log;

import java.util.concurrent.TimeUnit;

class PowerOffAction extends TimedAction {
    final RandomVbusSimulator simulator;

    public PowerOffAction(RandomVbusSimulator owner, ValueSupplier<Double> duration, TimeUnit unit) {
        super(owner, duration, unit);
        this.simulator = owner;
    }

    @Override
    public void start() {
        super.start();
        Log.i("RandomVbus", "PowerOffAction: " + getDuration().toString());
        simulator.vehicleSpeedKm = new ConstantSupplier<>(0.0);
        simulator.engRpm = new ConstantSupplier<>(0.0);
    }
}
