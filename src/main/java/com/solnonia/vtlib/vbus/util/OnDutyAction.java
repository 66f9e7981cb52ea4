/*
 * Simulator phase for on duty while parked. start sets and logs the duration, then fixes speed at
 * 0 and RPM at 1500, the same values the power-on phase uses.
 */
package com.solnonia.vtlib.vbus.util;

import android.util.Log;

import java.util.concurrent.TimeUnit;

class OnDutyAction extends TimedAction {
    final RandomVbusSimulator simulator;

    public OnDutyAction(RandomVbusSimulator owner, ValueSupplier<Double> duration, TimeUnit unit) {
        super(owner, duration, unit);
        this.simulator = owner;
    }

    @Override
    public void start() {
        super.start();
        Log.i("RandomVbus", "OnDutyAction: " + getDuration().toString());
        simulator.vehicleSpeedKm = new ConstantSupplier<>(0.0);
        simulator.engRpm = new ConstantSupplier<>(1500.0);
    }
}
