/*
 * Runs after the stationary timeout and opens the on-duty confirmation only if the processor
 * reports driving at that moment.
 */
package com.solnonia.vtlib.vbus.service;

import android.util.Log;

import org.joda.time.DateTime;

class FiveMinuteStoppedTask implements Runnable {
    final OnDutyConfirmTimer timer;

    FiveMinuteStoppedTask(OnDutyConfirmTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        // isDriving is read when the task runs, not when it was posted.
        if (timer.service.isDriving()) {
            Log.i(VbusDataProcessor.TAG, "fiveMinuteStoppedRunnable: " + DateTime.now().toString("hh:mm:ss"));
            timer.showGoOnDutyDialog();
        }
    }
}
