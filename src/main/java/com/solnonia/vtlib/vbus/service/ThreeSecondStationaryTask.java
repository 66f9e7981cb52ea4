/*
 * Runs three seconds after the stationary timer starts. It clears the processor's driving flag,
 * posts that power state, then advances the sequence so the on-duty confirmation timer starts.
 */
package com.solnonia.vtlib.vbus.service;

import android.util.Log;

import org.joda.time.DateTime;

class ThreeSecondStationaryTask implements Runnable {
    final ThreeSecondStationaryTimer timer;

    ThreeSecondStationaryTask(ThreeSecondStationaryTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        Log.i(VbusDataProcessor.TAG, "threeSecondStationaryRunnable: " + DateTime.now().toString("hh:mm:ss"));
        // The flag is set first, so postPowerState and the next step both see driving as false.
        timer.service.driving = false;
        timer.service.postPowerState(timer.service.driving);
        timer.advance();
    }
}
